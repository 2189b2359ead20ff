/*
 * Writes a GenericItem as JSON with a Gson built from AbstractRepository's builder.
 */
package com.syvafen.android.data.model.serialization

import com.syvafen.android.data.model.common.items.GenericItem
import com.syvafen.android.data.repository.AbstractRepository
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class GenericItemSerializer : JsonSerializer<GenericItem> {

    /**
     * toJsonTree(src) uses the runtime class of src, so subclass fields are included. A null src
     * becomes JsonNull.
     */
    override fun serialize(src: GenericItem?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
            AbstractRepository.getGsonBuilder().create().toJsonTree(src)
}
