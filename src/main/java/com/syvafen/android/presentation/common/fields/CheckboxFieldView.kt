/*
 * Shows a single checkbox form field and keeps its answer as the string "true" or "false". In
 * init, the layout is inflated and the inner CheckBoxInfoView's own state saving is turned off.
 * onViewAdded then seeds the value from the field default, sets the label and info link, and wires
 * the checkbox to the value. Every change goes through the value setter, which notifies
 * onValueChangeListener. That same string is what onSaveInstanceState stores and
 * onRestoreInstanceState puts back on the checkbox.
 */
package com.syvafen.android.presentation.common.fields

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.CheckboxSettings
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.presentation.common.CheckBoxInfoView
import com.raltatia.router.Router

@SuppressLint("ViewConstructor")
class CheckboxFieldView(context: Context, override var field: Field?) : LinearLayout(context, null, 0), FieldView<String> {

    private var currentValue: String? = null
    private var checkBoxInfoView: CheckBoxInfoView

    override var value: String?
        get() = currentValue
        set(value) {
            currentValue = value
            // Fires on every assignment, including seeding the default and restoring, not only on
            // user clicks.
            onValueChangeListener?.invoke(this)
        }

    override fun getResponse(): Any? = value

    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null

    override val isFullWidth: Boolean
        get() = true

    init {
        View.inflate(context, R.layout.view_form_checkbox_field_view, this)

        checkBoxInfoView = ViewCompat.requireViewById(this, R.id.form_field_checkbox)

        // Do not allow restoring of the view because we manage the recovery of the value ourselves
        checkBoxInfoView.isSaveEnabled = false
    }

    override fun onViewAdded() {
        // Set value to default value only if no value has been restored
        if (value == null) {
            value = field?.value
            // A null value, or any string other than "true" with case ignored, leaves the box
            // unchecked.
            checkBoxInfoView.isChecked = value?.toBoolean() ?: false
        }
        checkBoxInfoView.setText(field?.label)
        // The info click is wired only when the field's settings are CheckboxSettings with a
        // non-null url.
        url?.let {
            checkBoxInfoView.setOnInfoClick(object : CheckBoxInfoView.OnInfoClick {
                override fun onInfoClick() {
                    Router.open(context, it)
                }
            })
        }
        checkBoxInfoView.setOnCheckedChangeListener { _, checked ->
            value = checked.toString()
        }
    }

    /**
     * A checkbox field counts as valid only when ticked, so an unticked box fails validation.
     */
    override fun isValid(): Boolean {
        return checkBoxInfoView.isChecked
    }

    override fun onSaveInstanceState(): Parcelable {
        // A null parent state is replaced by EMPTY_STATE, so the wrapper always gets a super
        // state.
        val parcelable = super.onSaveInstanceState() ?: BaseSavedState.EMPTY_STATE
        return StringFieldViewSavedState(parcelable, value)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is StringFieldViewSavedState) {
            super.onRestoreInstanceState(state.superState)
            value = state.value
            // Info view restoration
            checkBoxInfoView.isChecked = value?.toBoolean() ?: false
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    private val url: String?
        get() = (this.field?.settings as? CheckboxSettings)?.url
}
