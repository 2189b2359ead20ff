/*
 * Shows a form field as a row of single-select pill chips, and the checked chip supplies a string
 * value. The chips are handed to addChipChoice only after the chip group's first layout, using the
 * field's name and choices. A checked-change listener then copies the checked chip's tag into
 * value, and every assignment to value notifies onValueChangeListener. onViewAdded and state
 * restore both set value and then check the matching chip through valueViewMap, so the view and
 * value agree.
 */
package com.syvafen.android.presentation.common.fields

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.doOnLayout
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.google.android.material.chip.Chip

@SuppressLint("ViewConstructor")
class RadioPillFieldView(
    context: Context,
    override var field: Field?
) : AbstractRadioPillFieldView(context, true), FieldView<String> {

    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null

    override var value: String? = null
        set(value) {
            field = value
            onValueChangeListener?.invoke(this)
        }

    init {
        titleView.setTextOrHide(field?.label)
        // With selection required, tapping the checked chip cannot uncheck it, so a chosen value
        // is not cleared by the user.
        chipGroup.isSelectionRequired = true
        chipGroup.doOnLayout {
            val inflater = LayoutInflater.from(context)
            addChipChoice(field?.name, field?.choices, inflater)
            chipGroup.setOnCheckedChangeListener { _, _ ->
                if (getCheckChip() != null) {
                    value = getCheckChipValue()
                }
            }
        }
    }

    private fun getCheckChip(): Chip? =
        chipGroup.findViewById(chipGroup.checkedChipId)

    /**
     * Callers must make sure a chip is checked, because a null chip makes the String cast fail;
     * the value is stored as a view tag under form_radio_pill_chip_value.
     */
    private fun getCheckChipValue(): String =
        getCheckChip()?.getTag(R.id.form_radio_pill_chip_value) as String

    override fun onViewAdded() {
        // This assignment notifies the listener even when field.value is null, and a value with no
        // matching chip leaves every chip unchecked.
        value = field?.value
        value?.let {
            (valueViewMap[it] as Chip?)?.isChecked = true
        }
    }

    override fun getResponse(): Any? = value

    override fun isValid(): Boolean {
        // Valid if the value is neither null nor empty
        return !value.isNullOrEmpty()
    }

    override val isFullWidth: Boolean get() = false

    override val chipLayout: Int
        get() = R.layout.layout_pill

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // A null parent state is replaced by EMPTY_STATE so the saved state always wraps
        // something.
        val ss = StringFieldViewSavedState(superState ?: View.BaseSavedState.EMPTY_STATE, value)
        return ss
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is StringFieldViewSavedState) {
            super.onRestoreInstanceState(state.superState)
            value = state.value
            value?.let {
                (valueViewMap[it] as Chip?)?.isChecked = true
            }
        } else {
            // States of any other type go to the parent unchanged and leave value untouched.
            super.onRestoreInstanceState(state)
        }
    }
}
