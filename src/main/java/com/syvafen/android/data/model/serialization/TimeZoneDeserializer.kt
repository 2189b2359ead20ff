/*
 * Reads a JSON string as a TimeZone ID.
 */
package com.syvafen.android.data.model.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.TimeZone

/**
 * Deserializer for [TimeZone]
 */
class TimeZoneDeserializer : JsonDeserializer<TimeZone> {

    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): TimeZone {
        // An unknown ID such as "Mars/Base" does not fail, because getTimeZone returns the GMT
        // zone.
        return TimeZone.getTimeZone(json.asString)
    }
}
