/*
 * Writes a Field into an Android Parcel and reads it back through Field.CREATOR. Robolectric
 * supplies a working Parcel, and the plain Application config keeps the app's own startup out of
 * the test. One test fills every part and compares the copy by equality. The other sets only the
 * name and expects each other part to come back null.
 */
package com.syvafen.android.data.model.common.form

import android.app.Application
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A form field crosses screens as a parcel: every part comes back, nested fields and settings included. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FieldParcelTest {

    private fun roundTrip(field: Field): Field {
        val parcel = Parcel.obtain()
        try {
            field.writeToParcel(parcel, 0)
            // The parcel must be rewound to 0 before reading, otherwise createFromParcel would
            // start reading after the data just written.
            parcel.setDataPosition(0)
            return Field.CREATOR.createFromParcel(parcel)
        } finally {
            // Recycling in finally returns the parcel to the pool even when writing or reading
            // throws.
            parcel.recycle()
        }
    }

    @Test
    fun aFieldComesBackWhole() {
        val field = Field(
            name = "price",
            type = FieldType.STEPPER,
            subtype = FieldSubtype.PRICE_STEPPER,
            value = "30",
            required = false,
            choices = listOf(Choice(label = "Low", value = "10", selected = true)),
            picturesIds = listOf("a", "b"),
            settings = PriceStepperSettings(defaultPrice = 30.0, minimumPrice = 10.0, maximumPrice = 90.0, stepValue = 5.0),
            fields = listOf(Field(name = "child", type = FieldType.TEXT))
        )

        val back = roundTrip(field)

        // Equality covers the whole field. The two checks after it single out the nullable Boolean
        // required and the nested child field.
        assertEquals(field, back)
        assertEquals(false, back.required)
        assertEquals("child", back.fields!!.single().name)
    }

    @Test
    fun absentPartsStayAbsent() {
        val back = roundTrip(Field(name = "bare"))

        assertNull(back.type)
        assertNull(back.required)
        assertNull(back.choices)
        assertNull(back.settings)
        assertNull(back.fields)
        assertNull(back.picturesIds)
    }
}
