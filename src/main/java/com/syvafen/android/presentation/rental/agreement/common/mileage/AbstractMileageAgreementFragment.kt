/*
 * Lets the user type the odometer reading and checks it before the agreement moves on. The typed
 * text lives in Compose state and survives recreation through the saved-instance bundle.
 * bindAgreement fills it from the agreement only while it is still empty. Each edit keeps only
 * digits, clears the error and enables the footer buttons once the text parses as an Int. A
 * primary click validates the value, and a valid one goes through assembleAndNext, where assemble
 * turns the text into the agreement through the subclass's assembleMileageValue.
 */
package com.syvafen.android.presentation.rental.agreement.common.mileage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.raltatia.cobalt.presentation.composable.Header
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * The mileage value page: the odometer value, typed by the user. At check-out the value may not be
 * below the check-in's; an invalid value shows an error and keeps the user on the page.
 */
abstract class AbstractMileageAgreementFragment : AbstractAgreementFragment() {

    companion object {
        /**
         * Bundle key under which the typed text is saved and restored.
         */
        private const val STATE_VALUE = "AbstractMileageAgreementFragment.VALUE"
    }

    /**
     * Mileage already stored in the agreement, used only to prefill an empty field; null leaves
     * the field empty.
     */
    abstract fun getAgreementMileageValue(agreement: Agreement): Int?

    abstract fun assembleMileageValue(agreement: Agreement, mileageValue: Int?): Agreement

    /**
     * Raw field text, kept digits-only by onValueChange; the empty string means nothing typed and
     * parses to null.
     */
    private val text = mutableStateOf("")
    /**
     * String resource of the error shown under the field, or null for none; it also drives the
     * field's isError flag.
     */
    private val errorResId = mutableStateOf<Int?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the text typed before recreation, so the later bindAgreement sees a non-empty
        // field and keeps it.
        savedInstanceState?.getString(STATE_VALUE)?.let { text.value = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_VALUE, text.value)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, tying the
            // ComposeView to the fragment's view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                CobaltTheme {
                    Column {
                        Header(title = stringResource(R.string.agreement_mileage_value_title))
                        OutlinedTextField(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = Dimens.Spacing.SIZE_200),
                            value = text.value,
                            onValueChange = { value -> onValueChange(value) },
                            label = { Text(stringResource(R.string.agreement_mileage_value_hint)) },
                            isError = errorResId.value != null,
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        )
                        // The error line appears only while a resource is set, that is, from a
                        // failed click until the next edit.
                        errorResId.value?.let {
                            Text(
                                modifier = Modifier.padding(horizontal = Dimens.Spacing.SIZE_200),
                                text = stringResource(it),
                                color = CobaltTheme.colors.textError,
                            )
                        }
                    }
                }
            }
        }

    override fun bindAgreement(agreement: Agreement) {
        // Only an empty field is prefilled, so text the user typed or that came back from the
        // bundle is not overwritten when the agreement is bound again.
        if (text.value.isEmpty()) {
            getAgreementMileageValue(agreement)?.let { text.value = it.toString() }
        }
        requireCallback().apply {
            setPrimaryButton(R.string.check_next)
            hideSecondaryButton()
            // Example: text "" parses to null, so the buttons start disabled; "45210" enables
            // them.
            setButtonsEnabled(text.value.toIntOrNull() != null)
        }
    }

    private fun onValueChange(value: String) {
        // Example: pasting "12 345 km" leaves "12345". A run of digits too long for an Int, such
        // as "99999999999", parses to null, so the buttons stay disabled.
        text.value = value.filter { it.isDigit() }
        // Any edit hides the previous error until the next click validates again.
        errorResId.value = null
        requireCallback().setButtonsEnabled(text.value.toIntOrNull() != null)
    }

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()
        val value = text.value.toIntOrNull()
        val error = validate(agreement, value)
        // Stored even when null, so a passing value clears an error left from an earlier click.
        errorResId.value = error
        if (error == null) {
            // The agreement moves on only when validate returned no error; otherwise the user
            // stays on the page with the message shown.
            assembleAndNext()
        }
    }

    /**
     * The error to show for [value], or null when it is valid: a value is required, and at
     * check-out it may not be below the check-in's.
     */
    protected open fun validate(agreement: Agreement, value: Int?): Int? {
        if (value == null) return R.string.agreement_mileage_value_missing_error
        // Read from the check-out's mileage step; when the agreement has no check-out or that
        // value is null, only the missing-value check applies.
        val checkinValue = agreement.checkout?.steps?.mileage?.checkinValue
        // Equal values pass: with a check-in of 12000, 12000 is accepted and 11999 gives the
        // below-check-in error.
        if (checkinValue != null && value < checkinValue) {
            return R.string.agreement_mileage_value_below_checkin_error
        }
        return null
    }

    /**
     * Parses the same text the user sees; text that doesn't parse reaches the subclass as null.
     */
    override fun assemble(agreement: Agreement): Agreement =
        assembleMileageValue(agreement, text.value.toIntOrNull())
}
