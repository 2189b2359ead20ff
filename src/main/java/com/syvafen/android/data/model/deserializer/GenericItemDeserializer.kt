/*
 * Turns a JSON object into the matching GenericItem subclass by reading its "type" string, turning
 * it into a GenericItem.Type constant and mapping that constant to a concrete class. The chosen
 * class is then parsed with a Gson instance built from AbstractRepository's builder. That instance
 * is created anew on every call. Objects without a type are parsed as Item.
 */
package com.syvafen.android.data.model.deserializer

import com.syvafen.android.data.model.common.BigHeaderItem
import com.syvafen.android.data.model.common.Item
import com.syvafen.android.data.model.common.items.BasicItem
import com.syvafen.android.data.model.common.items.CarInfoItem
import com.syvafen.android.data.model.common.items.DetailItem
import com.syvafen.android.data.model.common.items.ExpandableItem
import com.syvafen.android.data.model.common.items.GenericItem
import com.syvafen.android.data.model.common.items.HighlightsItem
import com.syvafen.android.data.model.common.items.LocationInfoItem
import com.syvafen.android.data.model.common.items.SlideShowItem
import com.syvafen.android.data.model.common.items.UserItem
import com.syvafen.android.data.repository.AbstractRepository
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class GenericItemDeserializer : JsonDeserializer<GenericItem> {

    // Without a "type" field a plain Item is built; an unknown type yields null
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): GenericItem? {

        val gson = AbstractRepository.getGsonBuilder().create()
        val clazz: Class<*>?
        val type = json.asJsonObject.get("type")

        // Only a present "type" field reaches the class lookup; asString throws when that field
        // holds a JSON object or null.
        if (type != null && type.asString != null) {

            clazz = when (findType(type.asString)) {
                // BASIC, BASIC_SUBTITLED and INSURANCE_INFO all map to BasicItem; any other
                // constant, or a string that matches none, falls through to null.
                GenericItem.Type.BASIC, GenericItem.Type.BASIC_SUBTITLED -> BasicItem::class.java
                GenericItem.Type.DETAIL -> DetailItem::class.java
                GenericItem.Type.HEADER_BIG -> BigHeaderItem::class.java
                GenericItem.Type.CAR_INFO -> CarInfoItem::class.java
                GenericItem.Type.USER -> UserItem::class.java
                GenericItem.Type.EXPANDABLE -> ExpandableItem::class.java
                GenericItem.Type.INSURANCE_INFO -> BasicItem::class.java
                GenericItem.Type.SLIDESHOW -> SlideShowItem::class.java
                GenericItem.Type.LOCATION_INFO -> LocationInfoItem::class.java
                GenericItem.Type.HIGHLIGHTS -> HighlightsItem::class.java
                else -> null
            }
        } else {
            return gson.fromJson(json, Item::class.java)
        }
        // For example {"type":"detail"} resolves to DETAIL and is parsed as DetailItem.
        return if (clazz != null) gson.fromJson(json, clazz) as GenericItem? else null
    }

    /**
     * Matching ignores case by uppercasing with Locale.ROOT, so "header_big" matches HEADER_BIG
     * whatever the device locale is; a name with no constant returns null instead of throwing.
     */
    private fun findType(type: String): GenericItem.Type? {
        return try {
            GenericItem.Type.valueOf(type.uppercase(java.util.Locale.ROOT))
        } catch (exception: IllegalArgumentException) {
            null
        }
    }
}
