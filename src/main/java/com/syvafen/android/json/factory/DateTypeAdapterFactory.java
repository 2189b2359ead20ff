package com.syvafen.android.json.factory;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * java.util.Date as its milliseconds since the epoch, the exact instant, for JSON the app stores
 * for itself (the agreements table). Reads the milliseconds back, or an ISO 8601 date-time with
 * its offset where a date came as text.
 */
public class DateTypeAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (type.getRawType() != Date.class) {
            return null;
        }
        return (TypeAdapter<T>) new DateAdapter().nullSafe();
    }

    private static final class DateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            out.value(value.getTime());
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NUMBER) {
                return new Date(in.nextLong());
            }
            String text = in.nextString();
            try {
                return new Date(Long.parseLong(text));
            } catch (NumberFormatException notMillis) {
                try {
                    return Date.from(OffsetDateTime.parse(text).toInstant());
                } catch (DateTimeParseException e) {
                    throw new JsonParseException("Not a date: " + text, e);
                }
            }
        }
    }
}
