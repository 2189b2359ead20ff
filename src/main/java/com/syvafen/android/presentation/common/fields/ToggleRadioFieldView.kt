/*
 * Presents a Field's choices as buttons in a toggle group under the Field's label and keeps the
 * tag of the last checked button as value. The buttons are built once in init, one for each choice
 * that has a non-null value. Each button is remembered in valueViewMap under that value, so a
 * restored value can check its button again. Every change to value, whether from a button,
 * onViewAdded, reset or restore, goes through the setter, which notifies onValueChangeListener.
 */
package com.syvafen.android.presentation.common.fields

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Choice
import com.syvafen.android.data.model.common.form.Field
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

@SuppressLint("ViewConstructor")
class ToggleRadioFieldView(context: Context, override var field: Field?) : LinearLayout(context), FieldView<String> {

    /**
     * Keys are choice values; a choice without a value gets no button and no entry.
     */
    private val valueViewMap = HashMap<String, MaterialButton>()

    override var value: String? = null
        set(value) {
            field = value
            onValueChangeListener?.invoke(this)
        }

    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null

    private lateinit var titleView: TextView
    private lateinit var toggleGroup: MaterialButtonToggleGroup

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_form_toggle_radio_field, this)
        titleView = ViewCompat.requireViewById(this, android.R.id.title)
        titleView.setTextOrHide(field?.label)
        toggleGroup = ViewCompat.requireViewById(this, R.id.form_toggle_group)
        // Unchecking is ignored, so value keeps the last checked choice until reset clears it.
        toggleGroup.addOnButtonCheckedListener { group, checkedId, isChecked ->
            if (isChecked) {
                // buildButton sets each tag to choice.value, so this reads the checked choice's
                // value.
                value = (group.findViewById<MaterialButton>(checkedId)).tag as String
            }
        }
        field?.choices?.forEach { choice ->
            val value = choice.value ?: return@forEach
            val button = buildButton(choice)
            toggleGroup.addView(button)
            button.maxLines = 2
            // Checking happens after addView, so the group tracks the button, and a preselected
            // choice passes through the listener above into value.
            button.isChecked = choice.selected
            valueViewMap[value] = button
        }
    }

    override fun getResponse() = value

    override fun onViewAdded() {
        // This replaces value with the Field's value even when a button was preselected; the
        // buttons' checked states are left as they are.
        value = field?.value
    }

    override fun reset() {
        // The group listener ignores unchecks, so value has to be cleared explicitly as well.
        toggleGroup.clearChecked()
        value = null
    }

    override fun isValid(): Boolean {
        return value.isNullOrEmpty().not()
    }

    override fun onSaveInstanceState(): Parcelable? {
        return (super.onSaveInstanceState() ?: BaseSavedState.EMPTY_STATE).let { superState ->
            StringFieldViewSavedState(superState, value)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is StringFieldViewSavedState) {
            super.onRestoreInstanceState(state.superState)
            value = state.value
            // Checking the matching button also goes through the group listener, which sets the
            // same value again. A value with no button checks nothing.
            value?.let { valueViewMap[it]?.isChecked = true }
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    private fun buildButton(choice: Choice): MaterialButton {
        val button = LayoutInflater.from(context).inflate(R.layout.view_form_toggle_radio, toggleGroup, false) as MaterialButton
        button.text = choice.label
        // When a choice has details, its plain label is replaced by a two-line spanned label.
        choice.details?.let { bindDetails(button, choice.label!!, it) }
        button.tag = choice.value
        return button
    }

    private fun bindDetails(button: MaterialButton, title: String, details: String) {
        val spannable = SpannableString(
                "$title\n$details".trimIndent()
        )
        // The span starts at the newline after the title and covers the newline plus the details.
        // For example, title "Yes" and details "ok" give the text "Yes\nok" and a span from 3 to
        // 6, drawn at 80 % size.
        val start = title.length
        spannable.setSpan(
                RelativeSizeSpan(0.8f),
                start,
                start + details.length + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        button.text = spannable
    }
}
