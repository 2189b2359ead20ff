/*
 * Gives Gson an adapter for android.net.Uri. It writes Uri.toString() and rebuilds the value with
 * Uri.parse, leaving JSON null as null.
 */
package com.syvafen.android.data.network

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/** android.net.Uri (any of its subclasses) as its string form. */
class UriTypeAdapterFactory : TypeAdapterFactory {

    /**
     * isAssignableFrom accepts a declared type of Uri and of any subclass of it, unlike an exact
     * raw-type check.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
        if (Uri::class.java.isAssignableFrom(type.rawType)) UriAdapter().nullSafe() as TypeAdapter<T> else null

    private class UriAdapter : TypeAdapter<Uri>() {
        override fun write(out: JsonWriter, value: Uri) {
            out.value(value.toString())
        }

        /**
         * Expects a JSON string; the value returned is whatever Uri.parse builds from that text.
         */
        override fun read(reader: JsonReader): Uri = Uri.parse(reader.nextString())
    }
}
