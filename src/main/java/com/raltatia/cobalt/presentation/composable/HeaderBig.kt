/*
 * Draws a centred big header. The first overload turns a BigHeaderItem into plain values, and the
 * second lays those out as a padded Column: an optional illustration, a title that is always shown
 * and an optional subtitle. Screens without a model can call the second overload directly.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import com.raltatia.cobalt.model.BigHeaderItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * The big header of a server-driven page (type header_big): its illustration over its title and
 * subtitle, centred.
 */
@Composable
fun HeaderBig(modifier: Modifier = Modifier, item: BigHeaderItem) {
    // Maps the model to the plain overload. A null title becomes "", and illustrationResId 0 (its
    // default) becomes null, so no Image is drawn.
    HeaderBig(
        modifier = modifier,
        title = item.title.orEmpty(),
        subtitle = item.subtitle,
        illustration = item.illustrationResId.takeIf { it != 0 },
    )
}

/**
 * Unless the caller passes padding, the column gets SIZE_200 on every side, the same as the gap
 * between its children.
 */
@Composable
fun HeaderBig(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(all = Dimens.Spacing.SIZE_200),
    title: String,
    subtitle: String? = null,
    @DrawableRes illustration: Int? = null,
) {
    // spacedBy puts gaps only between the children that are actually drawn, so leaving out the
    // illustration or subtitle leaves no empty gap.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        illustration?.let {
            // A null contentDescription marks the image as decorative, so accessibility services
            // skip it.
            Image(painter = painterResource(id = it), contentDescription = null)
        }
        // The title is drawn even when it is empty.
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = title,
            style = CobaltTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
        )
        // The subtitle is drawn only when it is not null, in the subdued text colour below the
        // title.
        subtitle?.let {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = it,
                style = CobaltTheme.typography.bodyMedium,
                color = CobaltTheme.colors.textSubdued,
                textAlign = TextAlign.Center,
            )
        }
    }
}
