/*
 * Turns a JSON object into the concrete ExecutableAction class named by its "type" field. The
 * string is upper-cased and matched to an ExecutableAction.Type constant. That constant's
 * itemClass tells a fresh Gson from AbstractRepository which class to parse the whole object into.
 */
package com.syvafen.android.data.model.serialization

import com.syvafen.android.data.repository.AbstractRepository
import com.syvafen.android.domain.action.ExecutableAction
import com.raltatia.timber.Timber
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.util.Locale

class PushDeserializer : JsonDeserializer<ExecutableAction> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ExecutableAction? {
        val gson = AbstractRepository.getGsonBuilder().create()

        // A missing "type" field yields null instead of an exception.
        val jsonType = json.asJsonObject.get("type")?.asString
            ?: return null

        val type = findType(jsonType)
        // The result is null when the type name is unknown or the type has no itemClass.
        return type?.itemClass?.java?.let {
            gson.fromJson(json, it) as ExecutableAction?
        }
    }

    private fun findType(value: String): ExecutableAction.Type? {
        return try {
            // Locale.ENGLISH keeps upper-casing stable: an i becomes I, not the dotted İ that a
            // Turkish default locale would give.
            ExecutableAction.Type.valueOf(value.uppercase(Locale.ENGLISH))
        } catch (ex: IllegalArgumentException) {
            Timber.w(ex, "findType for type $value unknown : ${ex.message}")
            // An unmatched name is logged and treated as unknown, so the whole action parses to
            // null.
            null
        }
    }

}
