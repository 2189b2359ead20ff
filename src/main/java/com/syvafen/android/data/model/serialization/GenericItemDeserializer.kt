/*
 * Parses a GenericItem into a concrete class chosen by the JSON object's "type" field. It builds a
 * Gson from AbstractRepository's builder and matches the type string to a GenericItem.Type
 * constant. It then parses the same JSON into that constant's clazz. When "type" is missing, it
 * falls back to parsing as Item. When "type" names no known constant, it returns null.
 */
package com.syvafen.android.data.model.serialization

import com.syvafen.android.data.model.common.Item
import com.syvafen.android.data.model.common.items.GenericItem
import com.syvafen.android.data.repository.AbstractRepository
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

import java.lang.reflect.Type

class GenericItemDeserializer : JsonDeserializer<GenericItem?> {

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context:
    JsonDeserializationContext): GenericItem? {
        // A new Gson is built on every call instead of using the supplied context.
        val deserializer = AbstractRepository.getGsonBuilder().create()
        // asJsonObject throws if the element is not a JSON object.
        val itemTypeElement = json.asJsonObject["type"]

        if (itemTypeElement != null) {
            val itemTypeString = itemTypeElement.asString

            if (itemTypeString != null) {
                // An unknown name makes findType return null, so the method returns null instead
                // of falling through to Item.
                val itemType = findType(itemTypeString)

                val clazz = itemType?.clazz?.java

                return if (clazz != null) {
                    deserializer.fromJson<GenericItem>(json, clazz)
                } else {
                    null
                }
            }
        }

        return deserializer.fromJson(json, Item::class.java)
    }

    /**
     * The name is upper-cased with Locale.ROOT, so a type of "abc" looks up ABC. valueOf throws
     * IllegalArgumentException when nothing matches, and that is turned into null here.
     */
    private fun findType(s: String): GenericItem.Type? = try {
        GenericItem.Type.valueOf(s.uppercase(java.util.Locale.ROOT))
    } catch (ex: IllegalArgumentException) {
        null
    }
}
