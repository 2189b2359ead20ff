/*
 * Shows a fixed, scrollable page of information about season tier calculation inside a Scaffold
 * whose top bar the caller supplies. The internal screen only wraps the public content composable
 * and hands it the Scaffold's inner padding. The content is a centered column: a header, three
 * icon-labelled descriptions and a closing note, all read from string resources.
 */
package com.syvafen.android.presentation.car.seasontiers.calculationinformation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.raltatia.cobalt.presentation.composable.BasicDescription
import com.raltatia.cobalt.presentation.composable.Header
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration

import com.zalnorex.voiturelib.R

/**
 * The caller owns the top bar and passes it straight into the Scaffold's topBar slot.
 */
@Composable
internal fun SeasonTiersCalculationInformationScreen(topAppBar: @Composable () -> Unit) {
    // Forwarding the Scaffold's padding keeps the body from being drawn under the top bar.
    Scaffold(topBar = topAppBar, content = { paddingValues ->
        SeasonTiersCalculationInformation(paddingValues = paddingValues)
    })
}

/**
 * Usable outside a Scaffold, but the caller must then supply the padding itself, for example
 * PaddingValues(0.dp) for none.
 */
@Composable
fun SeasonTiersCalculationInformation(paddingValues: PaddingValues) {
    // Remembering the state keeps the scroll position across recompositions.
    val scrollState = rememberScrollState()
    // Padding comes before verticalScroll, so the inset applies to the viewport and is not
    // scrolled away with the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(paddingValues)
            .verticalScroll(scrollState),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Header(title = stringResource(R.string.season_tiers_calculation_title))
        // Each item pairs a title string and a subtitle string with its own drawable, and the
        // order of the calls is the order shown on screen.
        BasicDescription(
            title = stringResource(R.string.season_tiers_calculation_usp_1_title),
            subtitle = stringResource(R.string.season_tiers_calculation_usp_1_description),
            icon = IconConfiguration(
                iconResId = R.drawable.ic_cobalt_car
            )
        )
        BasicDescription(
            title = stringResource(R.string.season_tiers_calculation_usp_2_title),
            subtitle = stringResource(R.string.season_tiers_calculation_usp_2_description),
            icon = IconConfiguration(
                iconResId = R.drawable.ic_cobalt_pin
            )
        )
        BasicDescription(
            title = stringResource(R.string.season_tiers_calculation_usp_3_title),
            subtitle = stringResource(R.string.season_tiers_calculation_usp_3_description),
            icon = IconConfiguration(
                iconResId = R.drawable.ic_cobalt_eye_opened
            )
        )
        // The note is the last item, below the three descriptions.
        Note(text = stringResource(R.string.season_tiers_calculation_note))
    }
}
