/*
 * Gives Gson an adapter for java.util.Date that writes fixed-format UTC text. Reading tries three
 * forms in turn: a JSON number as epoch milliseconds, then text with an offset, then offsetless
 * text taken as UTC. Text that fits neither text form ends in a JsonParseException.
 */
package com.syvafen.android.data.network

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Date

/**
 * java.util.Date as ISO 8601 text: written in UTC with milliseconds (2024-05-01T10:00:00.000Z),
 * read with any offset, or as a UTC date-time without one.
 */
class IsoDateTypeAdapterFactory : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
        if (type.rawType == Date::class.java) IsoDateAdapter().nullSafe() as TypeAdapter<T> else null

    private class IsoDateAdapter : TypeAdapter<Date>() {
        override fun write(out: JsonWriter, value: Date) {
            // Converting to UTC first makes the pattern print "Z". For example, a Date at 12:00
            // +02:00 is written as 10:00:00.000Z.
            out.value(FORMAT.format(value.toInstant().atOffset(java.time.ZoneOffset.UTC)))
        }

        override fun read(reader: JsonReader): Date {
            // A numeric token is read as milliseconds since the epoch, so 0 gives
            // 1970-01-01T00:00:00Z.
            if (reader.peek() == JsonToken.NUMBER) return Date(reader.nextLong())
            val text = reader.nextString()
            return try {
                Date.from(OffsetDateTime.parse(text).toInstant())
            } catch (e: DateTimeParseException) {
                try {
                    // Text without an offset, such as "2024-05-01T10:00:00", is taken as UTC.
                    Date.from(java.time.LocalDateTime.parse(text).toInstant(java.time.ZoneOffset.UTC))
                } catch (e2: DateTimeParseException) {
                    throw JsonParseException("Not an ISO 8601 date: $text", e2)
                }
            }
        }
    }

    private companion object {
        /**
         * XXX prints "Z" for a zero offset and "+02:00" style otherwise. DateTimeFormatter is
         * immutable, so one instance serves every adapter.
         */
        val FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    }
}
