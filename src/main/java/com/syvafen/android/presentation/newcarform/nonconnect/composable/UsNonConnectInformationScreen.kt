/*
 * Lays out a static, scrollable information page made of a header, three text blocks and an
 * illustrated title. All text comes from string resources. The column is stretched to at least the
 * visible height, so a weighted spacer can push the last text to the bottom of the screen on tall
 * displays.
 */
package com.syvafen.android.presentation.newcarform.nonconnect.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.composable.Header
import com.raltatia.cobalt.presentation.composable.HeaderBig
import com.raltatia.cobalt.presentation.composable.TextView
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Displays the US non-connect information screen.
 */
@Composable
fun UsNonConnectInformationScreen() {
    // BoxWithConstraints exposes maxHeight, the height available to this screen, which the column
    // below uses as its minimum height.
    BoxWithConstraints {
        // Modifier order matters here: scrolling is applied before heightIn, so content taller
        // than the screen scrolls, while shorter content is still stretched to maxHeight.
        Column(
            modifier = Modifier
                .padding(horizontal = Dimens.Spacing.SIZE_200)
                .verticalScroll(rememberScrollState())
                .heightIn(min = maxHeight),
            verticalArrangement = Arrangement.spacedBy(
                space = Dimens.Spacing.SIZE_200
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Header(
                title = stringResource(R.string.car_new_us_non_connect_information_title),
                paddingValues = PaddingValues(
                    top = Dimens.Spacing.SIZE_400,
                    bottom = Dimens.Spacing.SIZE_200
                )
            )

            Text(
                text = stringResource(R.string.car_new_us_non_connect_information_usp_1),
                style = CobaltTheme.typography.bodyMedium
            )

            TextView(
                paddingValues = PaddingValues(),
                text = stringResource(R.string.car_new_us_non_connect_information_usp_2)
            )

            HeaderBig(
                illustration = R.drawable.il_cobalt_characters_exchanging_keys,
                title = stringResource(R.string.car_new_us_non_connect_information_illustration_title)
            )

            // Because the column is at least maxHeight tall, this weighted spacer takes the
            // leftover height and moves the final text to the bottom. When the content already
            // overflows, there is no leftover height and the spacer adds nothing.
            Spacer(modifier = Modifier.weight(1f))

            Text(
                text = stringResource(R.string.car_new_us_non_connect_information_usp_3),
                modifier = Modifier.padding(bottom = Dimens.Spacing.SIZE_200),
                style = CobaltTheme.typography.bodyMedium
            )
        }
    }
}
