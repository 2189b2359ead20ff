/*
 * Checks DayOfWeekDeserializer registered on Gson, which reads lists of integers into
 * java.time.DayOfWeek. java.time counts Monday as 1 and Sunday as 7, so the deserializer must map
 * 0 to SUNDAY and keep 1 to 6 as they are.
 */
package com.syvafen.android.data.model.serialization

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.DayOfWeek

/** Days of the week come from the API numbered the Ruby way, Sunday 0 to Saturday 6. */
class DayOfWeekDeserializerTest {

    private val gson = GsonBuilder().registerTypeAdapter(DayOfWeek::class.java, DayOfWeekDeserializer()).create()
    private val listOfDays = object : TypeToken<List<DayOfWeek>>() {}.type

    @Test
    fun readsRubyNumberingOfTheWeek() {
        val days: List<DayOfWeek> = gson.fromJson("[0, 1, 6]", listOfDays)
        assertEquals(listOf(DayOfWeek.SUNDAY, DayOfWeek.MONDAY, DayOfWeek.SATURDAY), days)
    }

    @Test
    fun refusesANumberOutsideTheWeek() {
        val error = assertThrows(JsonParseException::class.java) { gson.fromJson<List<DayOfWeek>>("[7]", listOfDays) }
        // The out-of-range 7 must surface as a JsonParseException whose cause is an
        // IllegalStateException.
        assertTrue(error.cause is IllegalStateException)
    }
}
