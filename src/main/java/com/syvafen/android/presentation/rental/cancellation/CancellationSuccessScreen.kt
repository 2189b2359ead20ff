/*
 * Shows that the cancellation went through, with a title and a subdued message in a scrolling
 * column. As soon as it enters the composition, it allows the flow to move forward.
 */
package com.syvafen.android.presentation.rental.cancellation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Last step of the cancellation flow: the rental is cancelled. The consequences are listed by
 * CancellationScreen's footer; the footer button (which closes the flow) is enabled as soon as this
 * screen shows.
 */
@Composable
fun CancellationSuccessScreen(
    setIsAllowedToNavigateForward: (Boolean) -> Unit,
) {
    // Keyed on Unit, so the call runs once when the screen enters the composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        setIsAllowedToNavigateForward(true)
    }

    // The column scrolls, so the message stays reachable on small screens or with large fonts.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.rental_cancellation_success_title),
            modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
            style = CobaltTheme.typography.titleLarge,
        )
        // Horizontal padding only: the title's padding on all sides already gives the gap between
        // the two texts.
        Text(
            text = stringResource(R.string.rental_cancellation_success_message),
            modifier = Modifier.padding(horizontal = Dimens.Spacing.SIZE_200),
            style = CobaltTheme.typography.bodyMedium,
            color = CobaltTheme.colors.textSubdued,
        )
    }
}
