package com.syvafen.android.data.network.agreement

import com.syvafen.android.data.model.agreement.Agreement
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Modifier
import java.lang.reflect.Type

/**
 * Reads the server's agreement (GET rentals/{id}/agreement/new) into an [Agreement]: each field
 * under its JSON name, its value through the context, so the repository's adapters (dates, files,
 * the requirements' models) read the nested parts. Keys the JSON lacks leave their fields null.
 */
class AgreementDeserializer : JsonDeserializer<Agreement> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Agreement {
        if (!json.isJsonObject) {
            throw JsonParseException("An agreement is a JSON object, got $json")
        }
        val jsonObject = json.asJsonObject
        val agreement = Agreement()
        for (field in Agreement::class.java.declaredFields) {
            if (Modifier.isStatic(field.modifiers)) continue
            val name = field.getAnnotation(SerializedName::class.java)?.value ?: continue
            val value = jsonObject.get(name)
            if (value == null || value.isJsonNull) continue
            field.set(agreement, context.deserialize(value, field.genericType))
        }
        return agreement
    }
}
