/*
 * Checks how FieldDeserializer, registered alone on a Gson for the Field class, reads JSON form
 * fields: which settings class custom_data becomes, when settings stay null, when a whole field is
 * dropped, and that child fields are read as well. Each test passes a JSON string through the
 * field helper and inspects the Field it returns, so no repository or network takes part.
 */
package com.syvafen.android.data.model.serialization

import android.app.Application
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.common.form.FieldType
import com.syvafen.android.data.model.common.form.PriceStepperSettings
import com.syvafen.android.data.model.common.form.StepperSettings
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A form field's custom_data is read with the settings class of its subtype, else of its type. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FieldDeserializerTest {

    /**
     * Only Field gets the custom deserializer, yet the section test still expects its children
     * under "fields" to come back typed.
     */
    private val gson = GsonBuilder().registerTypeAdapter(Field::class.java, FieldDeserializer()).create()

    /**
     * Nullable because a field without a type is read as null (third test); the other tests unwrap
     * with !!.
     */
    private fun field(json: String): Field? = gson.fromJson(json, Field::class.java)

    /**
     * One custom_data object holds both the stepper keys and the price keys, so either settings
     * class can be filled from it and only the subtype or type decides which one.
     */
    private val stepperData = """{"default_value": 30, "minimum_value": 10, "maximum_value": 90, "step_value": 5,
        "default_price": 30, "minimum_price": 10, "maximum_price": 90}"""

    @Test
    fun settingsFollowTheSubtypeBeforeTheType() {
        // Subtype big_stepper: the settings are expected as StepperSettings, so maximum_value 90
        // reads back as 90.0.
        val big = field("""{"name": "price", "type": "stepper", "subtype": "big_stepper", "custom_data": $stepperData}""")!!
        // No subtype: the stepper type alone chooses PriceStepperSettings, filled from the price
        // keys, so minimum_price 10 gives 10.0.
        val plain = field("""{"name": "price", "type": "stepper", "custom_data": $stepperData}""")!!

        assertEquals(90.0, (big.settings as StepperSettings).maximumValue, 0.0)
        assertEquals(10.0, (plain.settings as PriceStepperSettings).minimumPrice, 0.0)
        assertEquals(FieldType.STEPPER, plain.type)
    }

    @Test
    fun aTypeWithoutSettingsOrWithoutCustomDataHasNone() {
        // The text type has no settings class, so its custom_data is ignored and settings stay
        // null.
        assertNull(field("""{"name": "about", "type": "text", "custom_data": {"url": "x"}}""")!!.settings)
        // A stepper with no custom_data gets null settings rather than default values.
        assertNull(field("""{"name": "price", "type": "stepper"}""")!!.settings)
    }

    @Test
    fun aFieldWithoutTypeIsDroppedAndChildFieldsAreRead() {
        assertNull(field("""{"name": "nothing"}"""))

        val section = field("""{"name": "car", "type": "section", "fields": [{"name": "seats", "type": "text"}]}""")!!

        assertEquals(listOf("seats"), section.fields!!.map { it.name })
        assertTrue(section.fields!!.all { it.type == FieldType.TEXT })
    }
}
