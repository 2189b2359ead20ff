/*
 * Turns an integer day number from JSON into a java.time.DayOfWeek.
 */
package com.syvafen.android.data.model.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.time.DayOfWeek

class DayOfWeekDeserializer : JsonDeserializer<DayOfWeek?> {
    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): DayOfWeek {
        // asInt also parses a numeric string such as "3", but throws on non-numeric text.
        val day: Int = json.asInt

        // An explicit table is needed because DayOfWeek.of runs from 1 (Monday) to 7, so
        // DayOfWeek.of(0) would throw; any value outside 0–6, such as 7, fails with
        // IllegalStateException.
        return rubyDayOfWeekToJavaDayOfWeek(day)
    }

    // Ruby numbers the days of the week from 0 (Sunday) to 6 (Saturday)
    private fun rubyDayOfWeekToJavaDayOfWeek(day: Int): DayOfWeek = when (day) {
        0 -> DayOfWeek.SUNDAY
        1 -> DayOfWeek.MONDAY
        2 -> DayOfWeek.TUESDAY
        3 -> DayOfWeek.WEDNESDAY
        4 -> DayOfWeek.THURSDAY
        5 -> DayOfWeek.FRIDAY
        6 -> DayOfWeek.SATURDAY
        else -> error("$day is not a day of week")
    }
}
