/*
 * Builds a form Field from JSON in three passes. First the whole object is decoded reflectively
 * with a plain Gson that disables HTML escaping. Then child "fields" are re-read with the
 * repository Gson. Last, "custom_data" is decoded into the Settings subclass chosen by subtype, or
 * by type when subtype is absent. An object without a non-null "type" yields null.
 */
package com.syvafen.android.data.model.serialization

import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.common.form.Settings
import com.syvafen.android.data.repository.AbstractRepository
import com.raltatia.timber.Timber
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.Locale

class FieldDeserializer : JsonDeserializer<Field> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Field? {
        val gson = GsonBuilder()
            .disableHtmlEscaping()
            .create()

        val fieldInternal = json.asJsonObject
        // A JSON null counts as missing, so {"type":null} returns null.
        val type = fieldInternal["type"]?.asStringOrNull() ?: return null
        val subType = fieldInternal["subtype"]?.asStringOrNull()

        // The plain Gson has no Field adapter, so there is no recursion; its values for fields and
        // settings are replaced below when those keys exist.
        val field = gson.fromJson(json, Field::class.java)
        if (fieldInternal.has("fields")) {
            field.fields = listOfFieldDeserialize(fieldInternal)
        }
        if (fieldInternal.has("custom_data")) field.settings = settingsDeserialize(gson, type, subType, fieldInternal)

        return field
    }

    /**
     * Child fields are described as fields: [...]
     */
    private fun listOfFieldDeserialize(obj: JsonObject): List<Field> {
        return AbstractRepository.getGsonBuilder().create().fromJson(obj["fields"], object : TypeToken<ArrayList<Field>>() {}.type)
    }

    private fun settingsDeserialize(gson: Gson, type: String, subType: String?, obj: JsonObject): Settings? {
        val item = obj["custom_data"]
        // Subtype takes precedence: type "x" with subtype "y" looks up Y, and an unknown name
        // leaves settings null.
        val defaultType = findType(subType ?: type)
        val itemClass = defaultType?.itemClass?.java ?: return null

        return gson.fromJson<Settings>(item, itemClass)
    }

    private fun findType(value: String): Settings.Type? = try {
        Settings.Type.valueOf(value.uppercase(Locale.ENGLISH))
    } catch (e: IllegalArgumentException) {
        Timber.e(e, "findType ${e.message}")
        null
    }

    /**
     * The JsonNull check is needed because asString on JsonNull throws
     * UnsupportedOperationException.
     */
    private fun JsonElement.asStringOrNull() = if (this is JsonNull) {
        null
    } else {
        this.asString
    }

    companion object
}
