/*
 * Room entity for rows of the "events" table; dates and attribute maps are stored through the two
 * type converters. The secondary constructor builds a page event with a fresh lowercase random
 * UUID, type "page" and the current time when no timestamp is given. It writes the name into the
 * attributes map, so a map passed in by the caller is changed.
 */
package com.raltatia.captur.data.model

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.raltatia.captur.domain.DateTypeConverters
import com.raltatia.captur.domain.MapTypeConverter
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.UUID

@Entity(tableName = "events")
@TypeConverters(DateTypeConverters::class, MapTypeConverter::class)
data class CapturEvent(
    @PrimaryKey @NonNull val uuid: String,
    @NonNull val type: String,
    @NonNull val timestamp: Date,
    @Nullable val attributes: Map<String, String>?
) {
    // Page event: the name is stored in the attributes under "name"
    constructor(name: String, attributes: MutableMap<String, String>?, timestamp: Date? = null) : this(
        UUID.randomUUID().toString().lowercase(Locale.ENGLISH), "page", timestamp ?: Date(), (attributes ?: HashMap()).also {
            // This overwrites any "name" already in the attributes, including one merged in from
            // global attributes.
            it["name"] = name
        }
    )
}
