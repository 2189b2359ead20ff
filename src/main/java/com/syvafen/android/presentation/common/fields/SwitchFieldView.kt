/*
 * Shows a form Field as a titled row with an on/off switch and stores the choice as the string
 * "true" or "false". onViewAdded seeds the value from the Field. After that, each switch change
 * rewrites value, and its setter notifies onValueChangeListener. Saved state keeps that string in
 * StringFieldViewSavedState, and restoring it puts the switch back in step. The switch's own state
 * saving is disabled, so this is the only path that restores it.
 */
package com.syvafen.android.presentation.common.fields

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.raltatia.cobalt.model.IconStyle
import com.raltatia.cobalt.presentation.view.BasicView
import com.google.android.material.switchmaterial.SwitchMaterial

@SuppressLint("ViewConstructor")
class SwitchFieldView(context: Context, override var field: Field?)
    : ConstraintLayout(context, null, R.attr.switchStyle), FieldView<String> {

    override var value: String? = null
        set(value) {
            field = value
            onValueChangeListener?.invoke(this)
        }
    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null

    private lateinit var basicSubtitledView: BasicView
    private lateinit var switchView: SwitchMaterial

    init {
        View.inflate(context, R.layout.view_form_switch_field_view, this)
        basicSubtitledView = ViewCompat.requireViewById(this, R.id.basic_view)
        switchView = ViewCompat.requireViewById(this, R.id.switch_view)
        switchView.isSaveEnabled = false
    }

    override fun getResponse() = value

    override fun onViewAdded() {
        // Only a null value is seeded from the Field, so a value already restored is kept. The
        // switch is set before its listener is attached below, so this seeding sends no second
        // change.
        if (value == null) {
            value = field?.value
            // parseBoolean gives true only for "true" in any letter case, so null or any other
            // text leaves the switch off.
            switchView.isChecked = java.lang.Boolean.parseBoolean(value)
        }
        basicSubtitledView.apply {
            iconUri = field?.iconUrl
            setText(field?.title)
            iconStyle = IconStyle.None
            setDescription(field?.label)
        }
        // Tapping anywhere on the row toggles the switch, and the listener below then turns the
        // new state into value.
        setOnClickListener { switchView.toggle() }
        switchView.setOnCheckedChangeListener { _, isChecked ->
            value = isChecked.toString()
        }
    }

    /**
     * The field counts as valid only while the switch is on.
     */
    override fun isValid() = switchView.isChecked

    override fun onSaveInstanceState(): Parcelable? {
        return (super.onSaveInstanceState() ?: BaseSavedState.EMPTY_STATE).let { superState ->
            StringFieldViewSavedState(superState, value)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is StringFieldViewSavedState) {
            super.onRestoreInstanceState(state.superState)
            value = state.value
            switchView.isChecked = java.lang.Boolean.parseBoolean(value)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun reset() {
        // Once onViewAdded has attached the switch listener, unchecking here also sets value to
        // "false" and notifies onValueChangeListener.
        switchView.isChecked = false
    }
}
