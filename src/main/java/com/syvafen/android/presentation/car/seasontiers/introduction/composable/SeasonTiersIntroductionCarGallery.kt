/*
 * Shows one car photo as a tilted, bordered and shadowed square card, using a local placeholder
 * image whenever the remote photo is loading, failing or absent.
 */
package com.syvafen.android.presentation.car.seasontiers.introduction.composable

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import coil.compose.AsyncImage

import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun SeasonTiersIntroductionCarGallery(carPhotoUrl: String?) {
    // One painter serves all three non-success states, so a null URL, a failed load and an
    // in-progress load all look the same.
    val placeholderPainter = painterResource(R.drawable.placeholder_car)
    val borderStroke = BorderStroke(Dimens.STROKE_300, CobaltTheme.colors.backgroundSecondary)
    // The same shape is shared by the border and the shadow so their rounded corners line up.
    val borderShape = RoundedCornerShape(Dimens.CORNER_RADIUS_100)
    Card(
        modifier = Modifier
            .padding(Dimens.Spacing.SIZE_200)
            .size(Dimens.Grid.SIZE_800)
            .rotate(-5f)
            .border(borderStroke, borderShape)
            .shadow(Dimens.ELEVATION_4, borderShape)
    ) {

        // Crop fills the whole square, trimming the photo's overflowing edges instead of
        // letterboxing it.
        AsyncImage(
            model = carPhotoUrl,
            contentDescription = null,
            placeholder = placeholderPainter,
            error = placeholderPainter,
            fallback = placeholderPainter,
            contentScale = ContentScale.Crop
        )
    }
}
