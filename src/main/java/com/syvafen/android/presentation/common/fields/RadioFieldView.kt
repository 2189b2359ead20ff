/*
 * Presents a field's choices as a radio group and keeps the selected choice's value string as the
 * field value. The constructor inflates a compact or full-width layout and adds one button per
 * choice. Each button carries the raw choice value under a keyed tag, and a value-to-button map is
 * kept for restoring state. Checking a button passes its tagged value through the value setter,
 * which notifies the change listener. Saved state holds only that string, and restoring it
 * re-checks the matching button.
 */
package com.syvafen.android.presentation.common.fields

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide

@SuppressLint("ViewConstructor")
class RadioFieldView(
    context: Context,
    override var field: Field?,
    isFullWidth: Boolean = false
) : LinearLayout(context, null, 0), FieldView<String> {

    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null

    override fun getResponse(): Any? = value

    override var value: String? = null
        set(value) {
            field = value
            onValueChangeListener?.invoke(this)
        }

    private val titleView: TextView
    private val radioGroup: RadioGroup
    /**
     * Choices with a null value are left out; if two choices share a value, the later button wins.
     */
    private val valueViewMap: HashMap<String, RadioButton>

    init {
        valueViewMap = HashMap()

        View.inflate(context, getLayout(isFullWidth), this)

        orientation = VERTICAL

        titleView = ViewCompat.requireViewById(this, android.R.id.title)
        titleView.setTextOrHide(field?.label)

        radioGroup = ViewCompat.requireViewById(this, R.id.form_radio_choices)
        // This listener is set before any button is added, so the initial isChecked of a selected
        // choice already assigns value.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val radioButton = ViewCompat.requireViewById<RadioButton>(group, checkedId)
            // The keyed tag holds the bare choice value, while the plain tag also carries the
            // field-name prefix.
            value = radioButton.getTag(R.id.form_radio_choices_value) as String?
        }

        val inflater = LayoutInflater.from(context)

        field?.choices?.forEach {
            val radioButton = inflater.inflate(
                getChoiceLayout(isFullWidth),
                radioGroup,
                false
            ) as RadioButton

            radioButton.text = it.label
            // For example, field name "color" and choice value "red" give the tag "color:red".
            radioButton.tag = "${field?.name}:${it.value}"
            radioButton.setTag(R.id.form_radio_choices_value, it.value)
            radioGroup.addView(radioButton)
            // Checking after addView lets the group see the change, keep a single button checked
            // and report it to the listener above.
            radioButton.isChecked = it.selected

            it.value?.run {
                valueViewMap[this] = radioButton
            }
        }
    }

    override fun onViewAdded() {
        // This overwrites the value with the field's own value without changing which button is
        // checked.
        value = field?.value
    }

    override fun isValid(): Boolean {
        // Both null and "" count as no answer.
        return value != null && value.orEmpty().isNotEmpty()
    }

    /**
     * This reports true whatever isFullWidth was passed to the constructor.
     */
    override val isFullWidth: Boolean get() = true

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState() ?: BaseSavedState.EMPTY_STATE
        return StringFieldViewSavedState(superState, value)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is StringFieldViewSavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState)

        value = state.value

        // Checking the mapped button also fires the group listener, which assigns the same value
        // again.
        value?.run {
            val radioButton = valueViewMap[this]
            radioButton?.isChecked = true
        }
    }

    override fun reset() {
        // This assumes at least one choice exists; with no buttons, the cast of the missing child
        // throws.
        val radioButton = radioGroup.getChildAt(0) as RadioButton
        radioButton.isChecked = true
    }

    @LayoutRes
    private fun getChoiceLayout(isFullWidth: Boolean) =
        if (isFullWidth) R.layout.view_radio_list_choice else R.layout.view_radio_choice

    @LayoutRes
    private fun getLayout(isFullWidth: Boolean) =
        if (isFullWidth) R.layout.view_radio_list else R.layout.view_radio
}
