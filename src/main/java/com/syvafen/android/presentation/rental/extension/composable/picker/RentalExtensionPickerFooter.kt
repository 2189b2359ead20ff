/*
 * Renders the full-width primary save button at the bottom of the rental extension picker, driven
 * entirely by a PickerViewFooterButtonState. When the state is hidden nothing is drawn. Otherwise
 * the save label gets an optional signed summary of deltaDuration, and the button's enabled flag
 * comes straight from the state.
 */
package com.syvafen.android.presentation.rental.extension.composable.picker

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.theme.Dimens

import java.time.Duration

import kotlin.math.abs

@Composable
fun RentalExtensionPickerFooter(
    footerButtonState: PickerViewFooterButtonState,
    onClick: () -> Unit
) {
    // Returning before any composable call means a hidden footer takes no space and leaves onClick
    // unreachable.
    if (!footerButtonState.isVisible) return

    // Signed delta such as "+1 day, 2 hours", skipping zero parts
    val durationText = footerButtonState.deltaDuration?.run {
        val sign = if (isNegative) "-" else "+"

        // Duration parts share the duration's sign, so abs strips it and the sign is carried
        // separately. For example, minus 26 hours gives days 1 and hours 2, shown as "-1 day, 2
        // hours". A delta under one minute leaves only the sign.
        val days = abs(toDaysPart()).toInt()
        val hours = abs(toHoursPart())
        val minutes = abs(toMinutesPart())

        val dayText = pluralStringResource(
            R.plurals.search_date_picker_button_period_days,
            days, days
        ).takeIf { days != 0 }

        val hourText = pluralStringResource(
            R.plurals.search_date_picker_button_period_hours, hours, hours
        ).takeIf { hours != 0 }

        val minuteText = stringResource(
            R.string.search_date_picker_button_period_minutes,
            minutes
        ).takeIf { minutes != 0 }

        "$sign${listOf(dayText, hourText, minuteText).filterNotNull().joinToString(", ")}"
    }
    // A null deltaDuration yields a null durationText, which listOfNotNull drops, so the button
    // shows just the save label.
    val buttonText = listOfNotNull(
        stringResource(R.string.dashboard_rental_show_extension_picker_save),
        durationText,
    )
        .joinToString(" ")

    PrimaryButton(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Dimens.Spacing.SIZE_200),
        text = buttonText,
        onClick = onClick,
        enabled = footerButtonState.isEnabled,
    )
}
