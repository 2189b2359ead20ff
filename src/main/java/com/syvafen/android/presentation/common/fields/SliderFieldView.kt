/*
 * Lets the user pick a number on a Material slider whose step and bounds come from the field's
 * SliderSettings. The constructor inflates the layout and reads the settings, throwing if the
 * field carries none of that type. onViewAdded then sets the slider range and attaches the change
 * listener, so slider moves only reach value after it runs. Each move copies the slider position
 * into value, which notifies onValueChangeListener, and rewrites the title: the field label at the
 * maximum, otherwise a formatted "or less" price. The value is carried across state saves in
 * DoubleFieldViewSavedState.
 */
package com.syvafen.android.presentation.common.fields

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.os.Parcelable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.ConfigurationCompat
import androidx.core.view.ViewCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.common.form.SliderSettings
import com.raltatia.timber.Timber
import com.google.android.material.slider.Slider
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

@SuppressLint("ViewConstructor")
class SliderFieldView(
    context: Context,
    override var field: Field?,
) : LinearLayout(context, null), FieldView<Double> {

    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null

    /**
     * The setter invokes the listener on every assignment, including the default set in init and
     * values set by restore.
     */
    override var value: Double? = null
        set(value) {
            field = value
            onValueChangeListener?.invoke(this)
        }

    private lateinit var titleView: TextView
    private lateinit var slider: Slider
    private lateinit var settings: SliderSettings

    init {
        inflate(context, R.layout.view_form_slider, this)
        orientation = VERTICAL
        titleView = ViewCompat.requireViewById(this, android.R.id.title)
        slider = ViewCompat.requireViewById(this, R.id.slider)
        settings = getSettings()
        // value is still null at this point, so this always assigns settings.defaultValue; no
        // listener is attached yet during construction.
        value = value ?: settings.defaultValue
    }

    /**
     * Throws if value is null; isValid reports that case beforehand.
     */
    override fun getResponse(): Double = value!!

    override fun onViewAdded() {
        // The range and step are set before the position so the position is applied against the
        // new bounds.
        slider.stepSize = settings.stepValue.toFloat()
        slider.valueFrom = settings.minimumValue.toFloat()
        slider.valueTo = settings.maximumValue.toFloat()
        // Without a preset field value the slider starts at its maximum, which the title shows as
        // the plain label.
        slider.value = field?.value?.toFloat() ?: slider.valueTo
        slider.addOnChangeListener { _, _, _ -> onValueChanged() }
        // Called once directly so value and title match the starting position without a user move;
        // this replaces the default assigned in init.
        onValueChanged()
    }

    override fun isValid(): Boolean = value != null

    override fun onSaveInstanceState(): Parcelable {
        // Uses EMPTY_STATE when the parent returns null, so the wrapper always has a parent state
        // to hand back on restore.
        val superState = super.onSaveInstanceState() ?: BaseSavedState.EMPTY_STATE
        Timber.d("onSaveInstanceState = $value")
        return DoubleFieldViewSavedState(superState, value)
    }

    /**
     * States of any other type go to the parent unchanged.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        ((state) as? DoubleFieldViewSavedState)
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
        // value becomes the default while the slider is placed at its maximum.
        slider.value = slider.valueTo
    }

    val resetValue: Double
        get() = settings.defaultValue

    private fun getSettings(): SliderSettings =
        (this.field?.settings as? SliderSettings)
            ?: throw IllegalStateException()

    private fun onValueChanged() {
        value = slider.value.toDouble()
        // Exact comparison of the widened float: with valueTo 50000f, a position of 50000 shows
        // the label and 30000 shows the formatted price in filters_price_or_less.
        titleView.text = if (value == slider.valueTo.toDouble()) {
            field?.label
        } else context.getString(
            R.string.filters_price_or_less,
            getValueFormatted(settings.isoCurrency, settings.priceFormatLocale, resources, value)
        )
    }

    companion object {
        fun getValueFormatted(
            isoCurrency: String?,
            priceFormatLocale: String?,
            resources: Resources,
            value: Double?
        ): String {
            // Without a currency the number is printed with pattern "#", for example 1234.6
            // becomes "1235".
            return if (isoCurrency != null) {
                formatWithIsoCurrency(isoCurrency, priceFormatLocale, resources, value)
            } else {
                DecimalFormat("#").format(value)
            }
        }

        private fun formatWithIsoCurrency(
            isoCurrency: String,
            priceFormatLocale: String?,
            resources: Resources,
            value: Double?
        ): String {
            val locale = if (priceFormatLocale != null) {
                // The whole string is passed as the language of the Locale.
                Locale(priceFormatLocale)
            } else {
                // Otherwise the first locale of the current resources configuration is used.
                ConfigurationCompat.getLocales(resources.configuration)[0]
            }

            // Currency.getInstance throws IllegalArgumentException for a code that is not a known
            // ISO 4217 currency.
            val currency = Currency.getInstance(isoCurrency)
            val numberFormat = NumberFormat.getCurrencyInstance(locale)
            // Zero fraction digits rounds prices to whole currency units.
            numberFormat.maximumFractionDigits = 0
            // The locale decides symbol placement and grouping, while this line makes the symbol
            // come from isoCurrency rather than from the locale.
            numberFormat.currency = currency
            return numberFormat.format(value)
        }
    }

}
