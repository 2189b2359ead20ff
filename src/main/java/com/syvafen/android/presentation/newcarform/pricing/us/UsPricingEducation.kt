/*
 * Shows a vertically scrollable column with an optional header and description, two fixed
 * selling-point rows with icons, and one tappable row that hands taps to the caller's ActionType.
 * A null title or description drops only that row; the two selling points and the tappable row
 * always appear.
 */
package com.syvafen.android.presentation.newcarform.pricing.us

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.Header
import com.raltatia.cobalt.presentation.composable.Stack
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * US pricing education.
 *
 * Components:
 * - Header
 * - Description
 * - Two USPs
 * - Fake button
 */
@Composable
fun UsPricingEducation(
    title: String?,
    description: String?,
    onClick: ActionType
) {
    // Content is stacked from the top and scrolls within this column; rememberScrollState keeps
    // the scroll position across recompositions.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Title
        title?.let {
            // Only a null title skips the header, so an empty string still renders an empty
            // Header.
            Header(title = it)
        }

        // Short form
        description?.let {
            // The description gets no padding or icon arguments, unlike the two selling-point rows
            // below.
            Basic(
                title = it
            )
        }

        // USP 1
        Basic(
            paddingValues = PaddingValues(
                horizontal = Dimens.Spacing.SIZE_200,
                vertical = Dimens.Spacing.SIZE_150
            ),
            title = stringResource(R.string.pricing_education_us_usp_1_title),
            icon = IconConfiguration(
                iconResId = R.drawable.ic_cobalt_graph_up
            )
        )

        // USP 2
        Basic(
            paddingValues = PaddingValues(
                horizontal = Dimens.Spacing.SIZE_200,
                vertical = Dimens.Spacing.SIZE_150
            ),
            title = stringResource(R.string.pricing_education_us_usp_2_title),
            icon = IconConfiguration(
                iconResId = R.drawable.ic_cobalt_clock
            )
        )

        // Button
        Stack(
            values = PaddingValues(Dimens.Spacing.SIZE_200)
        ) {
            // This is the only interactive row. onClick is passed through unchanged, so the host
            // decides what a tap does; the surrounding Stack pads it by SIZE_200 on every side.
            Basic(
                title = stringResource(R.string.pricing_education_know_more_us_button),
                rightIconResId = R.drawable.ic_cobalt_question_circle,
                defaultTitleTextStyle = CobaltTheme.typography.labelMedium,
                onClick = onClick
            )
        }
    }
}
