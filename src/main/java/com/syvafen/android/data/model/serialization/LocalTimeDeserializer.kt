/*
 * Reads a JSON string as a LocalTime.
 */
package com.syvafen.android.data.model.serialization

import android.annotation.SuppressLint
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.time.LocalTime

/**
 * Deserializer for [LocalTime]
 */
class LocalTimeDeserializer : JsonDeserializer<LocalTime> {

    @SuppressLint("NewApi")
    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): LocalTime {
        // Parsing uses the ISO format, so "09:30" or "09:30:15" works, while text like "9.30"
        // throws DateTimeParseException.
        return LocalTime.parse(json.asString)
    }
}
