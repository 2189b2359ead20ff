/*
 * Room converters that keep attribute maps as JSON through one Gson instance, which each call
 * locks. Null passes through as null in both directions.
 */
package com.raltatia.captur.domain

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.HashMap

class MapTypeConverter {
    private val gson = Gson()
    private val capturAttributesType: Type =
        object : TypeToken<HashMap<String, String>>() {}.type

    @TypeConverter
    fun stringToMap(data: String?): Map<String, String>? {
        // For example, {"name":"home"} parses to a HashMap holding name=home.
        return data?.let { synchronized(gson) { gson.fromJson(data, capturAttributesType) } }
    }

    @TypeConverter
    fun mapToString(attributes: Map<String, String>?): String? {
        return attributes?.let { synchronized(gson) { gson.toJson(attributes) } }
    }
}
