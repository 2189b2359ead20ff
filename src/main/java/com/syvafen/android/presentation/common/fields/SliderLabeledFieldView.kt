/*
 * Shows a slider that moves over positions in settings.additionalValues rather than over the
 * values themselves. The slider runs from 0 to size minus 1 in steps of 1. Each change looks up
 * the entry at that position, stores its Long value (notifying onValueChangeListener), and shows
 * it in the title and its label in the chip. As in the plain slider view, settings are read in the
 * constructor and the slider is configured in onViewAdded, and the value is kept across state
 * saves in LongFieldViewSavedState. On Android Q and later the whole view is excluded from system
 * gestures so horizontal drags reach the slider.
 */
package com.syvafen.android.presentation.common.fields

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Parcelable
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.common.form.SliderLabeledSettings
import com.raltatia.timber.Timber
import com.google.android.material.chip.Chip
import com.google.android.material.slider.Slider

@SuppressLint("ViewConstructor")
class SliderLabeledFieldView(context: Context, override var field: Field?) :
    ConstraintLayout(context, null),
    FieldView<Long> {

    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null

    override var value: Long? = null
        set(value) {
            field = value
            onValueChangeListener?.invoke(this)
        }

    private lateinit var valueView: TextView
    private lateinit var labelView: Chip
    private lateinit var slider: Slider
    private lateinit var settings: SliderLabeledSettings

    init {
        inflate(context, R.layout.view_form_slider_labeled, this)
        valueView = ViewCompat.requireViewById(this, android.R.id.title)
        labelView = ViewCompat.requireViewById(this, R.id.slider_label)
        slider = ViewCompat.requireViewById(this, R.id.slider)
        settings = getSettings()
        // Starts from the first entry; an empty additionalValues list throws here.
        value = value ?: settings.additionalValues[0].value
    }

    /**
     * The Long value is widened to Double for the response.
     */
    override fun getResponse(): Double = value!!.toDouble()

    override fun onViewAdded() {
        slider.stepSize = 1f
        slider.valueFrom = 0f
        // Example: three entries give valueTo 2f, so the positions are 0, 1 and 2.
        slider.valueTo = settings.additionalValues.size.toFloat() - 1
        // A preset field value is used as a slider position (an index), not matched against the
        // entries' values.
        slider.value = field?.value?.toFloat() ?: slider.valueFrom
        slider.addOnChangeListener { _, _, _ -> onValueChanged() }
        onValueChanged()
    }

    override fun isValid(): Boolean = value != null

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState() ?: BaseSavedState.EMPTY_STATE
        Timber.d("onSaveInstanceState = $value")
        return LongFieldViewSavedState(superState, value)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        ((state) as? LongFieldViewSavedState)
            ?.let {
                val superState = it.superState
                super.onRestoreInstanceState(superState)
                value = it.value
                Timber.d("onRestoreInstanceState = $value")
            }
            ?: super.onRestoreInstanceState(state)
    }

    override fun reset() {
        value = resetValue
        // Index 0 matches resetValue, which is entry 0.
        slider.value = slider.valueFrom
    }

    private val resetValue: Long
        get() = settings.additionalValues[0].value

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Rebuilt on every layout because width and height may change; the rectangle covers
            // the whole view in its own coordinates.
            systemGestureExclusionRects = listOf(Rect(0, 0, width, height))
        }
    }

    /* Get the selected value based on the index of the slider */
    fun getSelectedValue() = settings.additionalValues[slider.value.toInt()]

    /* Set the selected index correspond to this value */
    fun setValue(value: Long) {
        // With duplicate values the first matching index is used; a value not in the list gives
        // -1.
        val index = settings.additionalValues.indexOfFirst { it.value == value }
        slider.value = index.toFloat()
    }

    private fun getSettings(): SliderLabeledSettings =
        (this.field?.settings as? SliderLabeledSettings)
            ?: throw IllegalStateException()

    private fun onValueChanged() {
        // toInt truncates the float position; with stepSize 1 it is already whole.
        val additionalValue = settings.additionalValues[slider.value.toInt()]
        value = additionalValue.value
        // The value and includedValue are joined without a space, followed by a space and
        // valueUnit.
        valueView.text = "${value}${settings.includedValue} ${settings.valueUnit}"
        labelView.text = additionalValue.label
    }
}
