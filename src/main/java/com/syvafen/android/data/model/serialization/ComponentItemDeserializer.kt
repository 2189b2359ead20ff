/*
 * Picks the concrete ComponentItem subclass from the JSON "type" string and reads the element as
 * that class, using a Gson from the shared repository builder. A missing "type" or a name with no
 * matching enum constant yields null; an unknown name also logs a warning.
 */
package com.syvafen.android.data.model.serialization

import com.syvafen.android.data.repository.AbstractRepository
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.timber.Timber
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.util.Locale

class ComponentItemDeserializer : JsonDeserializer<ComponentItem> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ComponentItem? {
        val gson = AbstractRepository.getGsonBuilder().create()
        val typeName = json.asJsonObject.get("type")?.asString ?: return null
        val itemClass = findType(typeName)?.itemClass?.java ?: return null
        return gson.fromJson(json, itemClass)
    }

    private fun findType(value: String): ComponentItem.Type? = try {
        // Upper-casing with the English locale keeps the match independent of the device locale,
        // where Turkish rules would turn "i" into a dotted capital.
        ComponentItem.Type.valueOf(value.uppercase(Locale.ENGLISH))
    } catch (e: IllegalArgumentException) {
        Timber.w("Unsupported component \"$value\": ${e.message}")
        null
    }
}
