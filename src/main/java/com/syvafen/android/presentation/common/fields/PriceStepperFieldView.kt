/*
 * Shows a price that the user moves up and down in fixed steps between a minimum and a maximum,
 * all taken from the field's PriceStepperSettings. The constructor reads the settings, seeds the
 * value with the default price and renders it. After that, the buttons, reset and state restore
 * all work the same way: they assign value, whose setter notifies the change listener, and then
 * call updateCurrentPrice. That method formats the text and then calls updatePriceInfo, which
 * picks a label and colour by comparing the price with the default and too-high thresholds.
 */
package com.syvafen.android.presentation.common.fields

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.os.Parcelable
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.common.form.PriceStepperSettings
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.raltatia.timber.Timber
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

@SuppressLint("ViewConstructor")
class PriceStepperFieldView(
    context: Context,
    override var field: Field?
) : ConstraintLayout(context, null, 0), FieldView<Double> {

    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null

    override var value: Double? = null
        set(value) {
            field = value
            onValueChangeListener?.invoke(this)
        }

    /**
     * The cast throws when value is null, so this relies on isValid() having returned true.
     */
    override fun getResponse(): Double = value as Double

    private val titleView: TextView
    private val buttonMinusView: FloatingActionButton
    private val buttonPlusView: FloatingActionButton
    private val priceView: TextView
    private val priceInfoView: TextView
    private val infoViewDivider: View
    private val settings: PriceStepperSettings

    /**
     * Reset goes to the minimum, not to the default price that the constructor starts from.
     */
    val resetPrice: Double
        get() = settings.minimumPrice

    init {
        View.inflate(context, R.layout.view_form_price_stepper, this)

        titleView = ViewCompat.requireViewById(this, android.R.id.title)
        buttonMinusView = ViewCompat.requireViewById(this, android.R.id.button1)
        buttonPlusView = ViewCompat.requireViewById(this, android.R.id.button2)
        priceView = ViewCompat.requireViewById(this, android.R.id.text1)
        priceInfoView = ViewCompat.requireViewById(this, android.R.id.text2)
        infoViewDivider = ViewCompat.requireViewById(this, R.id.divider)

        titleView.setTextOrHide(field?.label)

        // This must run before the value is seeded below, because the default price and every
        // later step read these settings.
        settings = readSettings()

        // value is still null here, so this always takes the default price; the listener is also
        // still null, so no notification fires.
        value = value ?: settings.defaultPrice
        updateCurrentPrice()

        buttonMinusView.setOnClickListener {
            // Stepping stops at the bound and never passes it. With minimum 10 and step 5,
            // the sequence 20, 15, 10 stops at 10.
            if (value?.let { it > settings.minimumPrice } == true) {
                value = value?.minus(settings.stepValue)?.coerceAtLeast(settings.minimumPrice)
                updateCurrentPrice()
            }
        }

        buttonPlusView.setOnClickListener {
            // This mirrors the minus button: with maximum 100 and step 30, the sequence 70, 100
            // stops at 100, and further presses do nothing.
            if (value?.let { it < settings.maximumPrice } == true) {
                value = value?.plus(settings.stepValue)?.coerceAtMost(settings.maximumPrice)
                updateCurrentPrice()
            }
        }
    }

    override fun isValid(): Boolean {
        return value != null
    }

    override fun onSaveInstanceState(): Parcelable {
        // The parent may return no state, so an empty base state is used to keep the saved state's
        // chain intact.
        val superState = super.onSaveInstanceState() ?: BaseSavedState.EMPTY_STATE
        Timber.d("onSaveInstanceState = $value")
        return DoubleFieldViewSavedState(superState, value)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // State saved by some other view type is passed to the parent unchanged.
        if (state !is DoubleFieldViewSavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState)
        // A null restored value is replaced with the default price inside updateCurrentPrice.
        value = state.value
        updateCurrentPrice()

        Timber.d("onRestoreInstanceState = $value")
    }

    override fun reset() {
        value = resetPrice
        updateCurrentPrice()
    }

    override fun onViewAdded() {}

    private fun updateCurrentPrice() {
        // Assigning through the setter also fires the listener here, even when the value has not
        // changed.
        value = value ?: settings.defaultPrice
        val price = value ?: return

        settings.isoCurrency?.let { isoCurrency ->
            val language = settings.priceFormatLocale
            // A configured language takes priority; otherwise the first locale of the current
            // configuration is used.
            val locale =
                if (language != null) Locale(language) else ConfigurationCompat.getLocales(resources.configuration)[0]

            // Currency.getInstance throws IllegalArgumentException for a code that is not a valid
            // ISO 4217 currency.
            val currency = Currency.getInstance(isoCurrency)
            val format = NumberFormat.getCurrencyInstance(locale)
            // With zero fraction digits the amount is rounded, so 1234.6 is shown as 1,235 in an
            // English locale.
            format.maximumFractionDigits = 0 // skip decimals
            format.currency = currency
            priceView.text = format.format(price)

        } ?: run {
            // Without a currency, the "#" pattern prints a bare integer with no grouping and
            // half-even rounding, so 1234.5 becomes "1234".
            priceView.text = DecimalFormat("#").format(price)
        }

        updatePriceInfo()
    }

    private fun updatePriceInfo() {
        val price = value ?: return
        // Without a too-high threshold, the label, divider and colours are left exactly as they
        // were.
        val tooHighPrice = settings.tooHighPrice ?: return

        priceInfoView.setTextOrHide(
            when {
                price > tooHighPrice -> settings.tooHighPricingLabel
                price > settings.defaultPrice -> settings.highPricingLabel
                else -> settings.goodPricingLabel
            }
        )

        // The divider takes on whatever visibility the info label ended up with.
        infoViewDivider.visibility = priceInfoView.visibility

        // Colours change only while the label is visible, so the price keeps its last colour
        // otherwise.
        if (infoViewDivider.isVisible) {

            val color = ContextCompat.getColor(
                context,
                when {
                    price > tooHighPrice -> R.color.text_error
                    price > settings.defaultPrice -> R.color.text_warning
                    else -> R.color.text_success
                }
            )

            priceView.setTextColor(color)
            TextViewCompat.setCompoundDrawableTintList(priceInfoView, ColorStateList.valueOf(color))
        }
    }

    /**
     * This throws when the field is null or its settings are of another type.
     */
    private fun readSettings() = field?.settings as? PriceStepperSettings
        ?: throw IllegalStateException()
}
