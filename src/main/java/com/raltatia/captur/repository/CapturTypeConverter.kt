package com.raltatia.captur.repository

import androidx.room.TypeConverter
import com.raltatia.captur.domain.DateTypeConverters
import com.raltatia.captur.domain.MapTypeConverter
import java.util.Date

/**
 * The database-wide converters: dates and attribute maps stored as text, in the same forms as the
 * entity's own converters (DateTypeConverters, MapTypeConverter).
 */
internal class CapturTypeConverter {
    private val dates = DateTypeConverters()
    private val maps = MapTypeConverter()

    @TypeConverter
    fun toDate(value: String): Date = dates.toDate(value)

    @TypeConverter
    fun fromDate(date: Date): String = dates.fromDate(date)

    @TypeConverter
    fun stringToMap(data: String?): Map<String, String>? = maps.stringToMap(data)

    @TypeConverter
    fun mapToString(attributes: Map<String, String>?): String? = maps.mapToString(attributes)
}
