/*
 * Shows a form field as an outlined exposed-dropdown input whose SpinnerTextView lists the field's
 * choices. The attribute constructor inflates the layout and routes item clicks to onItemSelected,
 * which copies the clicked choice's value into value and notifies onValueChangeListener.
 * onViewAdded must run after field is set: it installs a SelectArrayAdapter and picks the initial
 * list position. getResponse reads the answer from the spinner's position rather than from value.
 * Saved state keeps value and reapplies its position on restore.
 */
package com.syvafen.android.presentation.common.fields

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import androidx.core.view.ViewCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Choice
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.presentation.common.SpinnerTextView
import com.google.android.material.textfield.TextInputLayout

class SelectFieldView : TextInputLayout, FieldView<String> {
    override var field: Field? = null
    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null

    /**
     * Delegates to the attribute constructor first, so spinnerView exists before field is
     * assigned.
     */
    constructor(context: Context, field: Field) : this(context, null) {
        this.field = field
    }

    override fun onViewAdded() {
        hint = field?.label
        field?.let {
            field?.choices?.let {
                val adapter =
                    SelectArrayAdapter(
                        context,
                        R.layout.list_item_brand,
                        it,
                        field
                    )
                spinnerView.setAdapter(adapter)
                // A value already held takes precedence over field.value.
                val selectedValue = value ?: field?.value
                // E.g. choices [a, b(selected)] with no value give 1, and value "a" gives 0. A
                // value matching no choice gives -1, because only a null selection reaches
                // getDefaultPosition.
                spinnerView.listSelection = selectedValue?.let { getSelectedPosition(it) } ?: getDefaultPosition()
            }
        }
    }

    lateinit var spinnerView: SpinnerTextView
    override var value: String? = null
        set(value) {
            field = value
            onValueChangeListener?.invoke(this@SelectFieldView)
        }

    /**
     * Return the response value:
     * the value of the selected choice, or null if nothing is selected
     */
    override fun getResponse(): String? {
        // A negative position means nothing is selected, so there is no response.
        return if (spinnerView.listSelection < 0) {
            null
        } else {
            (spinnerView.adapter.getItem(spinnerView.listSelection) as Choice).value
        }
    }

    override fun isValid(): Boolean {
        val value = getResponse()
        return value.isNullOrEmpty().not()
    }

    override val isFullWidth: Boolean get() = false

    fun onItemSelected() {
        // A non-Choice item safely casts to null, which clears value and still notifies the
        // listener.
        val choice = spinnerView.adapter.getItem(spinnerView.listSelection) as? Choice
        value = choice?.value
    }

    /**
     * Return the default selected value based on the field.choices 'selected' field.
     * Return -1 if no default value
     */
    private fun getDefaultPosition(): Int {
        var counter = 0
        // With no field or no choices this returns 0, not -1.
        val choices = field?.choices ?: return counter
        choices.forEach { choice ->
            if (choice.selected) {
                return counter
            } else {
                counter++
            }
        }

        // Reached only when choices exist but none is marked selected.
        return -1
    }

    /**
     * Return the selected value based on the search value.
     * Return -1 if no default value
     */
    private fun getSelectedPosition(searchValue:String): Int {
        var counter = 0
        // As in getDefaultPosition, missing choices give 0.
        val choices = field?.choices ?: return counter
        choices.forEach { choice ->
            if (choice.value == searchValue) {
                return counter
            } else {
                counter++
            }
        }

        return -1
    }

    /**
     * Wrapping the context applies the dense outlined exposed-dropdown style whichever constructor
     * is used.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(
        ContextThemeWrapper(
            context,
            R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense_ExposedDropdownMenu
        ),
        attributeSet
    ) {
        View.inflate(this.context, R.layout.view_form_select_field_view, this)

        // requireViewById throws if the inflated layout lacks form_field_spinner.
        spinnerView = ViewCompat.requireViewById(this, R.id.form_field_spinner)
        spinnerView.setOnItemClickListener { _, _, _, _ ->
            onItemSelected()
        }
    }

    public override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val ss = StringFieldViewSavedState(superState ?: View.BaseSavedState.EMPTY_STATE, value)
        return ss
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is StringFieldViewSavedState) {
            super.onRestoreInstanceState(state.superState)
            // Assigning here notifies the listener, and a restored value matching no choice sets
            // position -1.
            value = state.value
            value?.let {
                spinnerView.setListSelection(getSelectedPosition(it))
            }
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    companion object
}
