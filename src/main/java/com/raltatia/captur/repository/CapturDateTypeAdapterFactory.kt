package com.raltatia.captur.repository

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates in the payloads sent to the Captur API: ISO 8601 in UTC with milliseconds, such as
 * 2024-05-01T10:00:00.000Z.
 */
internal class CapturDateTypeAdapterFactory : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
        if (Date::class.java.isAssignableFrom(type.rawType)) DateAdapter().nullSafe() as TypeAdapter<T> else null

    private class DateAdapter : TypeAdapter<Date>() {
        // SimpleDateFormat is not thread-safe: one per adapter, used under its lock.
        private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        override fun write(out: JsonWriter, value: Date) {
            out.value(synchronized(format) { format.format(value) })
        }

        override fun read(reader: JsonReader): Date = synchronized(format) { format.parse(reader.nextString())!! }
    }
}
