/*
 * Gives Gson an adapter for java.io.File that writes the path string and reads a File back from a
 * string. Every other type returns null, so Gson's own adapters handle it.
 */
package com.syvafen.android.data.network

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.File

/** java.io.File as its path, so stored agreements keep the pictures they point to. */
class FileTypeAdapterFactory : TypeAdapterFactory {

    /**
     * Compares the raw type to File exactly, so subclasses of File are not matched. nullSafe()
     * writes and reads JSON null for a null File.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
        if (type.rawType == File::class.java) FileAdapter().nullSafe() as TypeAdapter<T> else null

    private class FileAdapter : TypeAdapter<File>() {
        override fun write(out: JsonWriter, value: File) {
            out.value(value.path)
        }

        /**
         * Expects a JSON string; an object token makes nextString throw.
         */
        override fun read(reader: JsonReader): File = File(reader.nextString())
    }
}
