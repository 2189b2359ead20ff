/*
 * Base for a Compose integer stepper field. Its value and the enabled flags for plus and minus are
 * held in Compose MutableState, so composables that read them recompose when they change. Settings
 * are cast from field.settings on every access and supply the default, the bounds, the step, the
 * colour thresholds and the currency formatting. onPlusClick and onMinusClick move the value by
 * stepValue and switch off a button when a bound is reached exactly. reset restores the default
 * and enables both buttons. getValueColor maps a value to an error, warning or success text
 * colour, and getTextValue formats it as whole-unit currency or a plain number.
 */
package com.syvafen.android.presentation.common.fields

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.core.os.ConfigurationCompat
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.common.form.StepperSettings
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

abstract class Stepper(val field: Field) : FieldCompose<Int>(field.name) {

    /**
     * Reads settings during construction; field is a constructor property, so it is already set
     * when this runs.
     */
    private var valueState: MutableState<Int?> = mutableStateOf(settings.defaultValue.toInt())
    override var value: Int?
        get() = valueState.value
        set(value) {
            valueState.value = value
        }

    private var plusEnabledState: MutableState<Boolean> = mutableStateOf(true)
    protected var plusEnabled: Boolean
        get() = plusEnabledState.value
        set(value) {
            plusEnabledState.value = value
        }

    private var minusEnabledState: MutableState<Boolean> = mutableStateOf(true)
    protected var minusEnabled: Boolean
        get() = minusEnabledState.value
        set(value) {
            minusEnabledState.value = value
        }

    /**
     * A hard cast: it throws if the field's settings are not StepperSettings.
     */
    protected val settings: StepperSettings get() = this.field.settings as StepperSettings

    override fun reset() {
        value = settings.defaultValue.toInt()
        plusEnabled = true
        minusEnabled = true
    }

    @Composable
    fun getValueColor(value: Int): Color {
        with(settings) {
            // If any of the four thresholds is missing, the base text colour is used.
            if (tooHighValue == null || tooLowValue == null || highValue == null || lowValue == null)
                return CobaltTheme.colors.textBase
            val doubleValue = value.toDouble()
            // Example with tooLow 10, low 20, high 80, tooHigh 90: 10 or 95 is an error, 15, 20 or
            // 85 is a warning, and 50 is a success.
            when {
                doubleValue <= tooLowValue || doubleValue >= tooHighValue -> {
                    return CobaltTheme.colors.textError
                }
                (doubleValue >= highValue && doubleValue < tooHighValue) || (doubleValue <= lowValue && doubleValue > tooLowValue) -> {
                    return CobaltTheme.colors.textWarning
                }
                else -> return CobaltTheme.colors.textSuccess
            }
        }
    }

    /**
     * Compares against the default truncated to Int.
     */
    fun isDefaultPrice(): Boolean = value != null && value!! == settings.defaultValue.toInt()

    fun getDefaultValueFormatted(context: Context): String =
        getTextValue(context, settings.defaultValue.toInt())

    fun getTextValue(context: Context, value: Int) = if (settings.isoCurrency != null) {
        val locale = if (settings.priceFormatLocale != null) {
            // The whole string is passed as the language of the Locale.
            Locale(settings.priceFormatLocale!!)
        } else {
            ConfigurationCompat.getLocales(context.resources.configuration)[0]
        }

        val currency = Currency.getInstance(settings.isoCurrency)
        val numberFormat = NumberFormat.getCurrencyInstance(locale)

        // Zero fraction digits rounds to whole currency units, while the locale decides symbol
        // placement and grouping.
        @Suppress("MagicNumber")
        numberFormat.maximumFractionDigits = 0
        numberFormat.currency = currency
        numberFormat.format(value)
    } else {
        // Without a currency the pattern "#" prints plain digits without grouping.
        DecimalFormat("#").format(value)
    }

    fun onPlusClick() {
        value?.let { amount ->
            if (amount < settings.maximumValue) {
                // Both buttons are re-enabled before stepping, so leaving a bound re-activates the
                // opposite button.
                plusEnabled = true
                minusEnabled = true
                value = amount + settings.stepValue.toInt()
                // Example with maximum 10 and step 2: 8 becomes 10, plus is disabled, and further
                // clicks do nothing because 10 < 10 fails.
                if (value == settings.maximumValue.toInt()) {
                    plusEnabled = false
                }
            }
        }
    }

    fun onMinusClick() {
        value?.let { amount ->
            if (amount > settings.minimumValue) {
                // Both buttons are re-enabled before stepping down, for the same reason as in
                // onPlusClick.
                minusEnabled = true
                plusEnabled = true
                value = amount - settings.stepValue.toInt()
                // Example with minimum 0 and step 1: 1 becomes 0 and minus is disabled.
                if (value == settings.minimumValue.toInt()) {
                    minusEnabled = false
                }
            }
        }
    }
}
