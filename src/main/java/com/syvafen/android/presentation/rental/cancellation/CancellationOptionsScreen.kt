/*
 * Renders the rental cancellation option picker and tells its host whether the flow may move
 * forward. The public screen reads the view model's state. The selected option drives both the
 * navigation flag, sent through a callback, and the private layout. The list of choices comes from
 * the state's value. Selections go out through setCancelOption and are not stored here, so what is
 * shown follows the view model's state.
 */
package com.syvafen.android.presentation.rental.cancellation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.cancellation.CancellationOptions
import com.syvafen.android.domain.rental.cancellation.CancellationOptionsViewModel
import com.syvafen.android.presentation.rental.cancellation.composable.CancellationOptionsRadioGroup
import com.syvafen.android.presentation.rental.cancellation.composable.CancellationOptionsRadioGroupValue
import com.raltatia.cobalt.model.NoteItem
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun CancellationOptionsScreen(
    viewModel: CancellationOptionsViewModel,
    setIsAllowedToNavigateForward: (Boolean) -> Unit,
    setCancelOption: (CancellationOptionsRadioGroupValue?) -> Unit,
) {
    // Keyed on the selected option, so this runs on first composition and again whenever the
    // selection changes. Navigation is allowed only when the option's value equals OWNER_CANCELS's
    // value; any other option, or none, sends false.
    LaunchedEffect(viewModel.uiState.cancelOption) {
        setIsAllowedToNavigateForward(
            viewModel.uiState.cancelOption?.value == CancellationOptions.OWNER_CANCELS.value,
        )
    }

    // With a null option list nothing is drawn, though the navigation flag above is still sent.
    viewModel.uiState.value?.let {
        CancellationOptions(
            viewModel.uiState.cancelOption,
            it,
            setCancelOption,
        )
    }
}

@Composable
private fun CancellationOptions(
    value: CancellationOptionsRadioGroupValue?,
    list: List<CancellationOptionsRadioGroupValue>,
    setCancelOption: (CancellationOptionsRadioGroupValue?) -> Unit,
) {
    // Only INCIDENT gets the first note text. Any other selection, null included, gets the second,
    // which is seen only for DRIVER because the note shows just for those two.
    val noteRes =
        if (value?.value == CancellationOptions.INCIDENT.value) {
            R.string.rental_cancellation_options_note_1
        } else {
            R.string.rental_cancellation_options_note_2
        }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(id = R.string.rental_cancellation_options_title),
            modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
            style = CobaltTheme.typography.titleLarge,
        )

        CancellationOptionsRadioGroup(
            value = value,
            values = list,
            onValueChange = { setCancelOption(it) },
        )

        Spacer(Modifier.weight(1f))

        // Fades in for INCIDENT or DRIVER and disappears with no exit animation when the selection
        // moves elsewhere.
        AnimatedVisibility(
            visible = value?.value == CancellationOptions.INCIDENT.value || value?.value == CancellationOptions.DRIVER.value,
            enter = fadeIn(animationSpec = tween()),
            exit = ExitTransition.None,
        ) {
            // Repeats the visibility test so the note is drawn only while one of these two options
            // is selected.
            if (value?.value == CancellationOptions.INCIDENT.value || value?.value == CancellationOptions.DRIVER.value) {
                Note(
                    text = stringResource(noteRes),
                    status = NoteItem.Status.ERROR,
                    paddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
                )
            }
        }
    }
}
