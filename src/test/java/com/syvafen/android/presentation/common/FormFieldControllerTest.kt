/*
 * Builds a two-field form with FormFieldController inside a bare LinearLayout, then checks how the
 * required fields, a display rule and the collected values follow the radio choice. setUp wraps
 * the application in a Material theme, registers a listener that counts action-button
 * invalidations, and builds the form. Each test then clicks radio buttons found by their tag and
 * reads the controller's isActionButtonEnabled, fieldViews and formValues.
 */
package com.syvafen.android.presentation.common

import android.app.Application
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.syvafen.android.data.model.common.form.Choice
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.common.form.FieldType
import com.syvafen.android.data.model.common.form.Form
import com.syvafen.android.data.model.profileverification.DisplayRule
import com.syvafen.android.presentation.common.fields.TextFieldView
import com.raltatia.cobalt.model.Action
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application hosts the views.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FormFieldControllerTest {

    /**
     * JUnit makes a new instance of the class for each test method, so every test gets a fresh
     * controller and a freshly built form.
     */
    private val controller = FormFieldController()
    private lateinit var formView: LinearLayout
    /**
     * Counts the calls to invalidateActionButtonState; choosing a radio value is expected to raise
     * it above zero.
     */
    private var invalidations = 0

    /** A required radio, and a required text shown only while the radio's value is "other". */
    private val form = Form(
        action = Action(title = "Next"),
        fields = listOf(
            Field(
                name = "reason", type = FieldType.RADIO, required = true,
                choices = listOf(Choice(label = "Late", value = "late"), Choice(label = "Other", value = "other"))
            ),
            Field(
                name = "details", type = FieldType.TEXT, required = true,
                displayRules = listOf(DisplayRule(name = "reason", value = "other", includes = null))
            )
        )
    )

    @Before
    fun setUp() {
        // Material widgets inflate only under a Material theme, and the plain Application host has
        // none.
        val context = ContextThemeWrapper(
            ApplicationProvider.getApplicationContext<Application>(),
            com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar
        )
        formView = LinearLayout(context)
        // The listener is set before buildForm, so the controller already holds it when the first
        // field is built.
        controller.setFormFieldInterface(object : FormFieldController.FormFieldInterface {
            override fun getField(field: Field): Any? = null
            override fun invalidateActionButtonState() {
                invalidations++
            }
            override fun onViewVisibilityChanged(view: View) = Unit
        })
        controller.buildForm(formView, form, context, Fragment())
    }

    /**
     * Radio buttons carry the tag "name:value", for example "reason:late"; performClick selects
     * one the way a tap would.
     */
    private fun choose(value: String) =
        (formView.findViewWithTag<RadioButton>("reason:$value")).performClick()

    @Test
    fun aRequiredFieldBlocksTheActionUntilAnsweredAndAHiddenFieldIsNotCounted() {
        // Before any choice, "details" is hidden because its rule needs reason to be "other", and
        // the unanswered required radio keeps the action disabled.
        assertEquals(View.GONE, controller.fieldViews["details"]!!.visibility)
        assertFalse(controller.isActionButtonEnabled)

        choose("late")
        assertTrue(invalidations > 0)
        // With "late" chosen, the hidden details field does not count as required, so the single
        // answer is enough.
        assertTrue(controller.isActionButtonEnabled)
        assertEquals(mapOf("reason" to "late"), controller.formValues)
    }

    @Test
    fun aDisplayRuleShowsTheFieldWhichIsThenRequiredAndSent() {
        choose("other")
        // The cast to TextFieldView gives the test access to its textView for typing.
        val details = controller.fieldViews["details"] as TextFieldView
        assertEquals(View.VISIBLE, details.visibility)
        assertFalse(controller.isActionButtonEnabled)

        // Blank input counts as no answer.
        details.textView.text = "   "
        assertFalse(controller.isActionButtonEnabled)

        // formValues holds the trimmed text, so " Stuck in traffic " is sent as "Stuck in
        // traffic".
        details.textView.text = " Stuck in traffic "
        assertTrue(controller.isActionButtonEnabled)
        assertEquals(mapOf("reason" to "other", "details" to "Stuck in traffic"), controller.formValues)

        // Back to a choice that hides it: its value is no longer sent.
        choose("late")
        assertEquals(View.GONE, details.visibility)
        assertEquals(mapOf("reason" to "late"), controller.formValues)
    }
}
