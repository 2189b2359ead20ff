/*
 * Renders the lockbox step of a rental agreement in a checkout and a checkin variant. Both public
 * composables pass their own string resources to one private layout. That layout shows a header
 * with an illustration, a subtitle, the centered lockbox code, a checkbox and an optional note. It
 * keeps no state of its own and reads only code and isCheckboxChecked from LockboxViewState. Each
 * checkbox toggle goes out through onCheckedChange, so the caller must pass back an updated
 * viewState for the box to change.
 */
package com.syvafen.android.presentation.rental.agreement.common.lockbox

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.Checkbox
import com.raltatia.cobalt.presentation.composable.Header
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.composable.Stack
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Checkout variant passes noteResId as null, so no note is drawn under the checkbox.
 */
@Composable
fun CheckoutLockboxScreen(
    viewState: LockboxViewState,
    onCheckedChange: (Boolean) -> Unit,
) {
    BaseLockboxScreen(
        titleResId = R.string.agreement_open_checkout_lockbox_title,
        subtitleResId = R.string.agreement_open_checkout_lockbox_subtitle,
        codeTitleResId = R.string.agreement_open_checkout_lockbox_code_title,
        checkboxResId = R.string.agreement_open_checkout_lockbox_check,
        noteResId = null,
        viewState = viewState,
        onCheckedChange = onCheckedChange,
    )
}

/**
 * Checkin variant uses the same layout as checkout but adds a note under the checkbox.
 */
@Composable
fun CheckinLockboxScreen(
    viewState: LockboxViewState,
    onCheckedChange: (Boolean) -> Unit,
) {
    BaseLockboxScreen(
        titleResId = R.string.agreement_open_checkin_lockbox_title,
        subtitleResId = R.string.agreement_open_checkin_lockbox_subtitle,
        codeTitleResId = R.string.agreement_open_checkin_lockbox_code_title,
        checkboxResId = R.string.agreement_open_checkin_lockbox_check,
        noteResId = R.string.agreement_open_checkin_lockbox_note,
        viewState = viewState,
        onCheckedChange = onCheckedChange,
    )
}

/**
 * Shared layout; noteResId defaults to null, and a null value leaves the Note out entirely.
 */
@Composable
private fun BaseLockboxScreen(
    @StringRes titleResId: Int,
    @StringRes subtitleResId: Int,
    @StringRes codeTitleResId: Int,
    @StringRes checkboxResId: Int,
    @StringRes noteResId: Int? = null,
    viewState: LockboxViewState,
    onCheckedChange: (Boolean) -> Unit,
) {
    CobaltTheme {
        // The vertical scroll lets the column scroll when its content is taller than the screen,
        // so the checkbox and note stay reachable.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Header(
                title = stringResource(titleResId),
                illustrationResId = R.drawable.il_cobalt_character_hanging_car_keys,
            )
            Basic(
                title = stringResource(subtitleResId),
            )
            // The full-width Stack gives LockboxCode room to be centered horizontally across the
            // screen.
            Stack(modifier = Modifier.fillMaxWidth()) {
                LockboxCode(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally),
                    titleResId = codeTitleResId,
                    code = viewState.code,
                )
            }
            // The checked value comes only from viewState, and the lambda just forwards the new
            // value, so the box shows a change only after the caller supplies an updated
            // viewState.
            Checkbox(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(checkboxResId),
                checked = viewState.isCheckboxChecked,
                onCheckedChange = { onCheckedChange(it) },
            )
            // The Note is drawn only when a resource id was given, which here is the checkin case.
            noteResId?.let {
                Note(
                    text = stringResource(noteResId),
                )
            }
        }
    }
}

/**
 * Shows a title above the code, both centered, with the code in the larger headline style.
 */
@Composable
internal fun LockboxCode(
    modifier: Modifier = Modifier,
    @StringRes titleResId: Int,
    code: String,
) {
    // Padding is chained onto the caller's modifier, so the centering the Stack applied still
    // holds for the padded column.
    Column(
        modifier = modifier.padding(
            horizontal = Dimens.Spacing.SIZE_400,
            vertical = Dimens.Spacing.SIZE_200,
        ),
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_50),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            text = stringResource(titleResId),
            textAlign = TextAlign.Center,
            style = CobaltTheme.typography.bodyMedium,
        )
        Text(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            text = code,
            textAlign = TextAlign.Center,
            style = CobaltTheme.typography.headlineLarge,
        )
    }
}
