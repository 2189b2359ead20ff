/*
 * Builds the radio group once, at construction, from the field's choices, with an optional label
 * above it, and maps each choice value to its button. When a button is checked, by the user or
 * through check, value is set, and every change of value notifies onValueChangeListener. reset,
 * onViewAdded and state restore all go through check, so the checked button and value stay in
 * step.
 */
package com.syvafen.android.presentation.common.fields

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.syvafen.android.data.model.common.form.Field

/**
 * Single-choice field (FieldSubtype.DETAILED_RADIO): one radio button per choice, each showing
 * its label and, below it, the choice's details. The value is the checked choice's value.
 */
@SuppressLint("ViewConstructor")
class DetailedRadioFieldView(
    context: Context,
    override var field: Field?
) : LinearLayout(context, null, 0), FieldView<String> {

    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null

    override var value: String? = null
        set(value) {
            // Every assignment notifies the listener, even when the value does not change.
            field = value
            onValueChangeListener?.invoke(this)
        }

    override val isFullWidth: Boolean
        get() = false

    private val radioGroup = RadioGroup(context)
    /**
     * Kept in choice order. A choice with a null value gets a button but no entry, so checking it
     * gives a null value.
     */
    private val buttons = LinkedHashMap<String, RadioButton>()

    init {
        orientation = VERTICAL
        field?.label?.let { label ->
            addView(TextView(context).apply { text = label })
        }
        addView(radioGroup)
        field?.choices?.forEach { choice ->
            val button = RadioButton(context)
            button.id = View.generateViewId()
            // Details go on a new line at 0.85 of the label's size.
            button.text = SpannableStringBuilder(choice.label.orEmpty()).apply {
                choice.details?.let { details ->
                    append("\n")
                    val start = length
                    append(details)
                    setSpan(RelativeSizeSpan(DETAILS_SIZE), start, length, 0)
                }
            }
            // Tagged "name:value". For example, field "gearbox" with choice "auto" gives
            // "gearbox:auto".
            button.tag = "${field?.name}:${choice.value}"
            radioGroup.addView(button)
            // Checked after the button is added, so the group's single-check rule applies. The
            // listener is set later, so this does not set value.
            button.isChecked = choice.selected
            choice.value?.let { buttons[it] = button }
        }
        // Maps the checked id back to its choice value. clearCheck reports -1, which matches no
        // button, so value becomes null.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            value = buttons.entries.firstOrNull { it.value.id == checkedId }?.key
        }
    }

    override fun getResponse(): Any? = value

    override fun onViewAdded() {
        // Acts only when nothing is chosen yet. The field's value is used, or else the first
        // choice marked selected.
        if (value == null) {
            check(field?.value ?: field?.choices?.firstOrNull { it.selected }?.value)
        }
    }

    /**
     * Valid once a non-empty choice value is set.
     */
    override fun isValid(): Boolean = !value.isNullOrEmpty()

    override fun reset() {
        // With no field value, the group is cleared and check(null) then sets value to null.
        // Otherwise the field's value is checked again.
        if (field?.value == null) radioGroup.clearCheck()
        check(field?.value)
    }

    private fun check(choiceValue: String?) {
        // An unknown value still becomes the value, but no button is checked.
        choiceValue?.let { buttons[it] }?.isChecked = true
        value = choiceValue
    }

    /**
     * Saves the current value, and restore checks it again.
     */
    override fun onSaveInstanceState(): Parcelable =
        StringFieldViewSavedState(super.onSaveInstanceState() ?: BaseSavedState.EMPTY_STATE, value)

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is StringFieldViewSavedState) {
            super.onRestoreInstanceState(state.superState)
            check(state.value)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    private companion object {
        const val DETAILS_SIZE = 0.85f
    }
}
