/*
 * Checks the Gson from AbstractRepository.getGsonBuilder() on FormStep JSON: the step_name string
 * becomes a StepName, and custom_data becomes settings only for a name that calls for a settings
 * class. A step with no step_name is read as null.
 */
package com.syvafen.android.data.model.serialization

import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.model.form.StepName
import com.syvafen.android.data.model.newcarform.BifurcationSettings
import com.syvafen.android.data.repository.AbstractRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** A wizard step as the repositories read it: its step name, and its custom_data as that step's settings. */
class FormStepDeserializerTest {

    private val gson = AbstractRepository.getGsonBuilder().create()

    private fun read(json: String): FormStep? = gson.fromJson(json, FormStep::class.java)

    @Test
    fun aStepsCustomDataIsReadAsTheSettingsItsNameCallsFor() {
        val step = read("""{"step_name":"bifurcation","custom_data":{"car_country":"FR"}}""")!!

        // assertSame: StepName.create is expected to return the very instance the deserializer
        // used for a known name, not an equal copy.
        assertSame(StepName.create("bifurcation"), step.stepName)
        assertEquals("FR", (step.settings as BifurcationSettings).carCountry)
    }

    @Test
    fun anUnknownNameKeepsItsNameAndNoSettingsAndAStepWithoutNameIsNone() {
        // first_name keeps its name but has no settings class, so the car_country in custom_data
        // is never read.
        val step = read("""{"step_name":"first_name","custom_data":{"car_country":"FR"}}""")!!

        assertEquals("first_name", step.stepName!!.name())
        assertNull(step.settings)
        // progress_value alone, with no step_name, makes the whole step null.
        assertNull(read("""{"progress_value":0.5}"""))
    }
}
