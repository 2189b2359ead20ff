/*
 * Shows a form field of toggleable chips whose answer is the list of chosen choice ids, read from
 * each chip's form_radio_pill_chip_value tag. At construction only the first
 * numberOfDefaultVisibleEquipments choices get chips, followed by a 'more' chip when choices
 * remain; toggling that chip removes it, appends the rest and sets isExpand. Checked changes edit
 * the list in place and notify onValueChangeListener. Saved state holds the list and isExpand;
 * restoring first expands if needed, so the later chips exist, then re-checks the chips whose ids
 * are in the list.
 */
package com.syvafen.android.presentation.common.fields

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.CheckboxPillsSettings
import com.syvafen.android.data.model.common.form.Field
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.raltatia.timber.Timber
import com.google.android.material.chip.Chip

@SuppressLint("ViewConstructor")
class CheckboxPillFieldView(context: Context, override var field: Field?) : AbstractRadioPillFieldView(context), FieldView<ArrayList<String>> {

    private var isExpand: Boolean = false
    private var currentValue: ArrayList<String>? = null

    override var value: ArrayList<String>?
        get() = currentValue
        set(value) {
            currentValue = value
            onValueChangeListener?.invoke(this)
        }

    override fun getResponse(): Any? = value as Any

    override val isFullWidth: Boolean
        get() = false

    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null
    private var numberOfDefaultVisibleEquipments: Int = 0

    /**
     * Edits the current list directly instead of assigning value, so the setter's notification
     * does not run and the listener is invoked explicitly afterwards.
     */
    private val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        val equipmentId = button.getTag(R.id.form_radio_pill_chip_value) as String
        if (isChecked) {
            currentValue?.add(equipmentId)
        } else {
            currentValue?.remove(equipmentId)
        }
        onValueChangeListener?.invoke(this)
    }

    init {
        titleView.setTextOrHide(field?.label)
        value = ArrayList()
        // With no CheckboxPillsSettings or no configured count, every choice is shown and no
        // 'more' chip is added.
        numberOfDefaultVisibleEquipments = settings?.defaultVisibleEquipments ?: choicesListSize
        showAllIfValueSelected()
        val layoutInflater = LayoutInflater.from(context)
        addChipChoice(field?.name, field?.choices?.take(numberOfDefaultVisibleEquipments), layoutInflater, onCheckedChangeListener)
        // Example: 8 choices with a default of 5 gives five chips plus 'more', and expanding adds
        // the last 3.
        if (choicesListSize > numberOfDefaultVisibleEquipments) {
            addChipMoreChoice(layoutInflater)
        }
    }

    override fun onViewAdded() {
    }

    override val chipLayout: Int
        get() = R.layout.view_form_checkbox_pills

    override fun isValid(): Boolean {
        return !value.isNullOrEmpty()
    }

    override fun onSaveInstanceState(): Parcelable? {
        Timber.d("onSaveInstanceState")
        val parcelable = super.onSaveInstanceState()
        return SavedState(parcelable, value, isExpand)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        Timber.d("onRestoreInstanceState")
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            this.isExpand = state.getIsExpand()
            // The 'more' chip is the last child; restoreChipGroupState skips it
            if (this.isExpand) {
                expand(chipGroup.getChildAt(chipGroup.childCount - 1) as Chip)
            }
            value = state.value
            restoreChipGroupState()
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    private fun restoreChipGroupState() {
        for (i in 0 until chipGroup.childCount) {
            val chip = chipGroup.getChildAt(i) as Chip
            val equipmentId = chip.getTag(R.id.form_radio_pill_chip_value) as String
            value?.let {
                if (it.contains(equipmentId) && equipmentId != MORE_TAG) {
                    // Detach the listener so restoring the checked state does not update the value again
                    chip.setOnCheckedChangeListener(null)
                    chip.isChecked = true
                    chip.setOnCheckedChangeListener(onCheckedChangeListener)
                }
            }
        }
    }

    override fun reset() {
        clearCheck()
    }

    class SavedState : BaseSavedState {

        constructor(parcel: Parcel) : super(parcel) {
            bundle = parcel.readBundle(SavedState::class.java.classLoader) ?: Bundle()
        }

        constructor(parcelable: Parcelable?, value: ArrayList<String>?, isExpand: Boolean) : super(parcelable) {
            bundle.putStringArrayList(VALUE, value)
            bundle.putBoolean(IS_EXPAND, isExpand)
        }

        /**
         * Property initializers run before either constructor's body, so bundle already exists
         * when the constructors write to it; the parcel constructor then replaces it with the
         * bundle read back, or a fresh one if none was written.
         */
        private var bundle = Bundle()

        /**
         * A missing list reads back as empty, and a missing flag in getIsExpand reads back as
         * false.
         */
        val value: ArrayList<String>
            get() = bundle.getStringArrayList(VALUE) ?: arrayListOf()

        fun getIsExpand(): Boolean = bundle.getBoolean(IS_EXPAND)

        /**
         * The super state is written before the bundle, matching the order in which the parcel
         * constructor reads them back.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeBundle(bundle)
        }

        companion object {
            private const val VALUE = "CheckboxPillFieldView.VALUE"
            private const val IS_EXPAND = "CheckboxPillFieldView.IS_EXPAND"

            /**
             * JvmField exposes CREATOR as a static field, which is where Android looks for a
             * Parcelable's creator.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(parcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    private fun addChipMoreChoice(layoutInflater: LayoutInflater) {
        val chip = layoutInflater.inflate(R.layout.view_form_checkbox_pills_more, chipGroup, false) as Chip
        chip.setTag(R.id.form_radio_pill_chip_value, MORE_TAG)
        // The keyed tag marks the chip for the expand and restore checks, while the plain tag lets
        // the public expand find it with findViewWithTag.
        chip.tag = MORE_TAG
        // The checked state is ignored: any toggle expands, and expand removes this chip.
        chip.setOnCheckedChangeListener { button, _ ->
            expand(button)
        }
        chipGroup.addView(chip)
    }

    private fun expand(button: CompoundButton) {
        val layoutInflater = LayoutInflater.from(context)
        // Only the 'more' chip expands, so passing any other chip, as restore may do with the last
        // child, does nothing.
        if (button.getTag(R.id.form_radio_pill_chip_value) == MORE_TAG) {
            chipGroup.removeView(button)
            addChipChoice(field?.name, field?.choices?.takeLast(choicesListSize - numberOfDefaultVisibleEquipments), layoutInflater, onCheckedChangeListener)
            isExpand = true
        }
    }

    /**
     * Acts only when some choices are hidden and not yet shown, since otherwise no 'more' chip
     * exists to find.
     */
    fun expand() {
        if (choicesListSize > numberOfDefaultVisibleEquipments && !isExpand) {
            expand(findViewWithTag<View>(MORE_TAG) as CompoundButton)
        }
    }

    /**
     * If any selected choice lies at or past the visible count, the count becomes the full list
     * size so nothing is hidden. For example, with a default of 3, a selected choice at index 4
     * shows all chips and no 'more' chip is added.
     */
    private fun showAllIfValueSelected() {
        field?.choices?.forEachIndexed { index, choice ->
            if (index >= numberOfDefaultVisibleEquipments && choice.selected) {
                numberOfDefaultVisibleEquipments = choicesListSize
                // forEachIndexed does not allow break
            }
        }
    }

    private val choicesListSize: Int get() = this.field?.choices?.size ?: 0

    private val settings: CheckboxPillsSettings? get() = this.field?.settings as? CheckboxPillsSettings

    companion object {
        private const val MORE_TAG = "more"
    }
}
