/*
 * Converts OffsetDateTime to and from JSON text, passing JSON null through as null in both
 * directions.
 */
package com.syvafen.android.data.model.serialization

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.time.OffsetDateTime

/** An ISO 8601 date-time with its offset ("2024-07-22T09:00:00+02:00"), for fields marked with @JsonAdapter. */
class OffsetDateTimeAdapter : TypeAdapter<OffsetDateTime?>() {
    override fun write(out: JsonWriter, value: OffsetDateTime?) {
        if (value == null) out.nullValue() else out.value(value.toString())
    }

    override fun read(reader: JsonReader): OffsetDateTime? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // OffsetDateTime.parse needs an offset, so text such as "2024-07-22T09:00:00" throws
        // DateTimeParseException.
        return OffsetDateTime.parse(reader.nextString())
    }
}
