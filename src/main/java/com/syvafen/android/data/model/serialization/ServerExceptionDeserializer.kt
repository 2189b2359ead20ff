/*
 * Turns a server error body into an Exception subclass. The code field picks a
 * ServerExceptionType, and the whole JSON object is then mapped into that type's exceptionClass by
 * a Gson from AbstractRepository.
 */
package com.syvafen.android.data.model.serialization

import com.syvafen.android.data.network.exception.ServerExceptionType
import com.syvafen.android.data.repository.AbstractRepository
import com.raltatia.timber.Timber
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Locale

/**
 * Deserializer to convert server errors to [Exception]
 */
class ServerExceptionDeserializer : JsonDeserializer<Exception> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext?): Exception? {
        val jsonObject = json.asJsonObject

        // An object with neither localized_description nor code is not treated as an error and
        // yields null.
        if (!(jsonObject.has(KEY_LOCALIZED_DESCRIPTION) || jsonObject.has(KEY_CODE))) {
            return null
        }

        val code = jsonObject[KEY_CODE]?.asStringOrNull()
        // A missing code, a JSON-null code or one with no matching constant falls back to DEFAULT,
        // so {"localized_description":"x"} alone builds the DEFAULT class.
        val type = (code?.let(::findExceptionType) ?: ServerExceptionType.DEFAULT).exceptionClass.java

        return AbstractRepository.getGsonBuilder()
            .create()
            .fromJson(json, type)
    }

    private fun findExceptionType(exception: String): ServerExceptionType {
        return try {
            ServerExceptionType.valueOf(exception.uppercase(Locale.ENGLISH))
        } catch (ex: IllegalArgumentException) {
            // An unknown code only logs a warning, so a new server code still produces an
            // exception.
            Timber.w("Unsupported error \"$exception\": ${ex.message}")
            ServerExceptionType.DEFAULT
        }
    }

    private fun JsonElement.asStringOrNull(): String? {
        return if (isJsonNull) null else asString
    }

    private companion object {
        const val KEY_LOCALIZED_DESCRIPTION = "localized_description"
        const val KEY_CODE = "code"
    }
}
