/*
 * Reads a JSON array as a list of ComponentItem, decoding each element through the context so the
 * registered ComponentItem adapter chooses the subclass.
 */
package com.syvafen.android.data.model.serialization

import com.raltatia.cobalt.model.ComponentItem
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class ComponentCollectionAdapter : JsonDeserializer<List<ComponentItem>> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): List<ComponentItem>? {
        // A missing or non-array value yields null, not an empty list.
        if (json == null || !json.isJsonArray) return null

        // mapNotNull drops elements decoded as null, such as an unknown type, so [a, unknown, b]
        // gives two items.
        return json.asJsonArray.mapNotNull {
            context.deserialize<ComponentItem>(it, ComponentItem::class.java)
        }
    }
}
