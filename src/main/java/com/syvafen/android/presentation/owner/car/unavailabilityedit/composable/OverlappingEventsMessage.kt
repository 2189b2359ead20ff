package com.syvafen.android.presentation.owner.car.unavailabilityedit.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.syvafen.android.presentation.owner.car.unavailabilityedit.OwnerCarUnavailabilityEditViewState
import com.syvafen.android.utils.DateUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * The server's overlap warning: its description, then the start and end of each overlapping
 * event. The next submit forces the save (see the view model).
 */
@Composable
fun OverlappingEventsMessage(uiState: OwnerCarUnavailabilityEditViewState) {
    val exception = uiState.overlappingEventsException ?: return
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Dimens.Spacing.SIZE_200),
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
        horizontalAlignment = Alignment.Start,
    ) {
        exception.localizedDescription?.let {
            Text(
                text = it,
                color = CobaltTheme.colors.textError,
                style = CobaltTheme.typography.bodyMedium,
            )
        }
        exception.overlappingEvents?.forEach { event ->
            Text(
                text = DateUtils.formatLocaleDate(context, event.startDate, "EEE d MMM HH:mm") +
                    " - " + DateUtils.formatLocaleDate(context, event.endDate, "EEE d MMM HH:mm"),
                color = CobaltTheme.colors.textSubdued,
                style = CobaltTheme.typography.bodySmall,
            )
        }
    }
}
