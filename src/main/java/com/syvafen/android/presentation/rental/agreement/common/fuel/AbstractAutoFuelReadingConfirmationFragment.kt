/*
 * Shows an automatically read fuel level on a scrollable Compose screen so the user can confirm it
 * or contest it. Subclasses supply the title and note texts, the electric flag and the gauge, and
 * build the agreement through the two-argument assemble. Each resume sets up the host's buttons.
 * The primary button saves and then advances. One link in the note sends a contestation fragment
 * result instead.
 */
package com.syvafen.android.presentation.rental.agreement.common.fuel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.utils.setFragmentResultSafe
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.timber.Timber

abstract class AbstractAutoFuelReadingConfirmationFragment : AbstractAgreementFragment() {

    abstract fun isElectric(agreement: Agreement): Boolean

    /**
     * Returned ids go straight to stringResource, so they must be valid string resources.
     */
    abstract fun getTitleResId(agreement: Agreement): Int

    abstract fun getNoteTextResId(agreement: Agreement): Int

    /**
     * Drawn between the title and the note, and given the value returned by isElectric.
     */
    @Composable
    abstract fun FuelConfirmationGauge(isElectric: Boolean)

    @Composable
    fun FuelLevelConfirmation() {
        // These run on every composition and read the base class's agreement, so that agreement
        // must be available before the view is composed.
        val isElectric = isElectric(agreement)
        val titleResId = getTitleResId(agreement)
        val noteTextResId = getNoteTextResId(agreement)

        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(Dimens.Spacing.SIZE_200),
        ) {
            Text(
                text = stringResource(titleResId),
                style = CobaltTheme.typography.titleLarge,
            )
            FuelConfirmationGauge(isElectric)
            Note(
                paddingValues = PaddingValues(0.dp),
                text = stringResource(noteTextResId),
                linkClickListener = { url ->
                    // The note's link lets the user contest the automatic reading
                    if (url == "open_manual_fuel") {
                        Timber.i("opening fuel auto reading contestation")
                        // Only this exact link url sends the result and returns true.
                        setFragmentResultSafe("AbstractFuelHomeAgreementFragment.KEY_RESULT_AUTO_CONTESTATION")
                        true
                    } else {
                        // Any other link url sends no result.
                        false
                    }
                },
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, which ties it
            // to the fragment's view rather than to the fragment.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                CobaltTheme {
                    FuelLevelConfirmation()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the buttons are reset for this step each time: label from
        // getPrimaryButtonText, enabled, and no secondary button.
        requireCallback().apply {
            setPrimaryButton(getPrimaryButtonText())
            setButtonsEnabled(true)
            hideSecondaryButton()
        }
    }

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()
        // Saving comes before moveToNext, so the host advances only after the agreement is saved.
        assembleAndSave()
        Timber.i("fuel auto reading confirmed")
        requireCallback().moveToNext()
    }

    /**
     * The one-argument form always passes isConfirmed = true, and subclasses build the actual
     * agreement in the two-argument form.
     */
    override fun assemble(agreement: Agreement) = assemble(agreement = agreement, isConfirmed = true)

    abstract fun assemble(agreement: Agreement, isConfirmed: Boolean): Agreement

    /**
     * Nothing is bound here; the composable reads the agreement directly when it composes.
     */
    override fun bindAgreement(agreement: Agreement) = Unit

    /**
     * No analytics event is sent for this step.
     */
    override fun trackAnalyticsStepEvent(step: Long) = Unit

    /**
     * Subclasses may override this to relabel the primary button.
     */
    open fun getPrimaryButtonText(): Int = R.string.shared_next

    companion object
}
