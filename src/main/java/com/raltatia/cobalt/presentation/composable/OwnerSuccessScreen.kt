/*
 * Lays out a success message as one centred column: an image chosen from a flag, with the caller's
 * title beneath it. The same spacing token sets both the outer padding and the gap between the
 * two.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import com.raltatia.cobalt.R
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * The body of an owner's success screen: an illustration over a centred title. With
 * [isCarVisible] the illustration shows the car (now visible to drivers); otherwise a check.
 */
@Composable
fun OwnerSuccessScreen(
    titleText: String,
    modifier: Modifier = Modifier,
    isCarVisible: Boolean = false,
) {
    // The column fills the width, so CenterHorizontally centres both children across the whole
    // available width. The caller's modifier comes first, so its own size or padding applies
    // outside these.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(Dimens.Spacing.SIZE_300),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_300),
    ) {
        // The image has no content description, so accessibility services read only the title.
        // isCarVisible picks one of exactly two drawables, and false (the default) gives the
        // check.
        Image(
            painter = painterResource(
                if (isCarVisible) R.drawable.il_cobalt_car_with_sparkles else R.drawable.il_cobalt_check
            ),
            contentDescription = null,
            modifier = Modifier.size(Dimens.Grid.SIZE_1200),
        )
        // Centre alignment matters once the title wraps onto several lines; without it each
        // wrapped line would start at the left.
        Text(
            text = titleText,
            style = CobaltTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
        )
    }
}
