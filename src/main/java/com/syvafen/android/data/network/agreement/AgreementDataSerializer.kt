package com.syvafen.android.data.network.agreement

import com.syvafen.android.data.model.agreement.Agreement
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Modifier
import java.lang.reflect.Type

/**
 * Writes an [Agreement] as the "agreement_data" the check-in and check-out posts send: every
 * field under its JSON name (nested parts through the context, so the signature serializers and
 * the other adapters apply), and the values of its getters that carry a JSON name (the client,
 * "android"), which plain reflection over fields would leave out.
 */
class AgreementDataSerializer : JsonSerializer<Agreement> {

    override fun serialize(src: Agreement, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val json = JsonObject()
        for (method in Agreement::class.java.declaredMethods) {
            if (Modifier.isStatic(method.modifiers) || method.parameterCount != 0) continue
            val name = method.getAnnotation(SerializedName::class.java)?.value ?: continue
            json.add(name, context.serialize(method.invoke(src), method.genericReturnType))
        }
        for (field in Agreement::class.java.declaredFields) {
            if (Modifier.isStatic(field.modifiers)) continue
            val name = field.getAnnotation(SerializedName::class.java)?.value ?: continue
            val value = field.get(src) ?: continue
            json.add(name, context.serialize(value, field.genericType))
        }
        return json
    }
}
