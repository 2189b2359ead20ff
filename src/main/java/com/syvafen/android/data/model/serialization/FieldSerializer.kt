/*
 * Writes any Field as a JSON tree with a Gson from the shared repository builder; toJsonTree uses
 * the runtime class, so subclass fields are included, and null gives JsonNull.
 */
package com.syvafen.android.data.model.serialization

import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.repository.AbstractRepository
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class FieldSerializer : JsonSerializer<Field> {
    override fun serialize(
        src: Field?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val gson = AbstractRepository.getGsonBuilder().create()
        return gson.toJsonTree(src)
    }
}
