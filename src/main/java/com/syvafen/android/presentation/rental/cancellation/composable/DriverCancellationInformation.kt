/*
 * Shows a row with the driver's avatar clipped to a circle beside a line of text. The text is a
 * string resource with the driver's full name filled in, shown through `HtmlText`. The avatar is
 * loaded by Coil, and one remembered placeholder painter covers both the loading state and a
 * missing URL.
 */
package com.syvafen.android.presentation.rental.cancellation.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat

import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter

import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.composable.internal.HtmlText
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * The caller's `modifier` is applied before `paddingValues`. Passing `paddingValues` replaces the
 * default padding; it does not add to it.
 */
@Composable
fun DriverCancellationInformation(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
    driverFullName: String,
    driverAvatarUrl: String?
) {
    // `spacedBy` puts the gap only between the avatar and the text, not around the outer edges.
    Row(
        modifier = modifier.padding(paddingValues),
        horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The drawable is looked up through the current composition's context.
        // `rememberAsyncImagePainter` keeps one painter across recompositions, so it is not
        // rebuilt each time the row redraws.
        val placeholder = rememberAsyncImagePainter(
            model = ContextCompat.getDrawable(
                LocalContext.current,
                R.drawable.placeholder_user
            )
        )
        // A null avatar URL shows the placeholder painter (Coil takes no painter as its model). The
        // image carries no description because the driver's name is shown beside it.
        AsyncImage(
            model = driverAvatarUrl,
            contentDescription = null,
            modifier = Modifier
                .requiredSize(Dimens.Grid.SIZE_450)
                .clip(CircleShape),
            placeholder = placeholder,
            fallback = placeholder
        )
        // `stringResource` substitutes `driverFullName` into the resource's format argument. The
        // rest of the wording comes from the resource, not from this code.
        HtmlText(
            text = stringResource(
                id = R.string.rental_pre_cancellation_driver_title,
                driverFullName
            ),
            style = CobaltTheme.typography.bodyMedium
        )
    }
}
