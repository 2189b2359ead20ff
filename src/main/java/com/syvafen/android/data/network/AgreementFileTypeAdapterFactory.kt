package com.syvafen.android.data.network

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.File

/**
 * java.io.File in a stored agreement (its photos, its signature) as the file's path. Reads the
 * path back, also from an object holding it under "path", the form a File took when written by
 * plain reflection, so agreements stored that way keep their files.
 */
class AgreementFileTypeAdapterFactory : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
        if (type.rawType == File::class.java) AgreementFileAdapter().nullSafe() as TypeAdapter<T> else null

    private class AgreementFileAdapter : TypeAdapter<File>() {
        override fun write(out: JsonWriter, value: File) {
            out.value(value.path)
        }

        override fun read(reader: JsonReader): File? {
            if (reader.peek() != JsonToken.BEGIN_OBJECT) return File(reader.nextString())
            var path: String? = null
            reader.beginObject()
            while (reader.hasNext()) {
                if (reader.nextName() == "path" && reader.peek() == JsonToken.STRING) {
                    path = reader.nextString()
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
            return path?.let { File(it) }
        }
    }
}
