package com.syvafen.android.data.network

import com.syvafen.android.annotation.Json
import com.google.gson.Gson
import java.lang.reflect.Type
import retrofit2.Converter
import retrofit2.Retrofit

/** Turns the request parameters annotated @Json into their JSON text with the given Gson. */
class JsonFieldConverterFactory(private val gson: Gson) : Converter.Factory() {

    override fun stringConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, String>? =
        if (annotations.any { it is Json }) Converter<Any, String> { gson.toJson(it, type) } else null
}
