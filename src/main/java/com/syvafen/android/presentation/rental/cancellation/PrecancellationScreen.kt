/*
 * Renders the rental pre-cancellation step from a cancellation response: a title, an optional
 * switch-car callout, the driver's details, the cancellation-rate change and fee lines, and a
 * help-center note. PrecancellationScreen draws nothing until the response is non-null. Once it
 * is, the screen enables forward navigation and delegates to the private Precancellation layout.
 * User actions leave the layout only through the two click callbacks. The fee text and help-center
 * path come from the caller and are not derived here.
 */
package com.syvafen.android.presentation.rental.cancellation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.cancellation.GetCancellationResponse
import com.syvafen.android.presentation.rental.cancellation.composable.DriverCancellationInformation
import com.raltatia.cobalt.model.CalloutItem
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.Callout
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Stateless layout. It reads only the response and the caller's strings, and reports taps through
 * onCalloutClick and onNoteLinkClick.
 */
@Composable
private fun Precancellation(
    response: GetCancellationResponse,
    feeText: String,
    helpCenterPath: String,
    onCalloutClick: () -> Unit,
    onNoteLinkClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Title
        Text(
            text = stringResource(R.string.rental_pre_cancellation_title),
            modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
            style = CobaltTheme.typography.titleLarge,
        )

        // Offer to switch the car when the rental allows it
        if (response.rental.isSwitchable) {
            // Shown only when the rental is switchable, and its tap is forwarded unchanged to
            // onCalloutClick.
            Callout(
                status = CalloutItem.Status.STANDARD,
                title = stringResource(R.string.rental_pre_cancellation_switch_car_title),
                description = stringResource(R.string.rental_pre_cancellation_switch_car_description),
                actionText = stringResource(R.string.rental_pre_cancellation_switch_car_button),
                onClick = { onCalloutClick() },
            )
        }

        // Name and avatar are taken directly from the response's rental.
        DriverCancellationInformation(
            driverFullName = response.rental.driverFullName,
            driverAvatarUrl = response.rental.driverAvatarUrl,
        )

        // Cancellation consequences
        Column(
            modifier = Modifier.padding(
                horizontal = Dimens.Spacing.SIZE_200,
                vertical = Dimens.Spacing.SIZE_100,
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Driver's cancellation rate changes
            Basic(
                title = stringResource(
                    id = R.string.rental_pre_cancellation_usp_1_title,
                    response.currentCancellationRate,
                    response.newCancellationRate,
                ),
                icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_graph_up),
            )

            // Driver has to pay the cancellation fees
            Basic(
                title = feeText,
                icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_earning),
            )
        }

        // Spacer
        Spacer(modifier = Modifier.weight(1.0f))

        // Help center note; only the help center link is handled here
        Note(
            paddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
            text = stringResource(R.string.rental_cancellation_help_center_note, helpCenterPath),
            linkClickListener = { path ->
                when (path) {
                    // The same helpCenterPath is inserted into the note text above, so a link is
                    // matched here only when its path equals that value. Only that match calls
                    // onNoteLinkClick and returns true. Any other path returns false and triggers
                    // no callback.
                    helpCenterPath -> {
                        onNoteLinkClick()
                        true
                    }
                    else -> false
                }
            },
        )
    }
}

/**
 * Public entry point. The response is nullable so the caller can show this screen before the
 * cancellation data has loaded.
 */
@Composable
fun PrecancellationScreen(
    response: GetCancellationResponse?,
    feeText: String,
    helpCenterPath: String,
    setIsAllowedToNavigateForward: (Boolean) -> Unit,
    onCalloutClick: () -> Unit,
    onNoteLinkClick: () -> Unit,
) {
    // While the response is null, nothing is composed and this screen leaves the
    // forward-navigation flag untouched.
    if (response != null) {
        // Keyed on Unit, so the effect runs once each time this branch enters composition.
        // Recomposing with a different non-null response does not run it again. A null response
        // followed by a non-null one re-enters the branch, so the effect runs again.
        LaunchedEffect(Unit) {
            setIsAllowedToNavigateForward(true)
        }

        // The non-null response is handed to the layout together with the caller's strings and
        // callbacks.
        Precancellation(
            response = response,
            feeText = feeText,
            helpCenterPath = helpCenterPath,
            onCalloutClick = onCalloutClick,
            onNoteLinkClick = onNoteLinkClick,
        )
    }
}
