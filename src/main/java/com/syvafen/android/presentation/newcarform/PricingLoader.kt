/*
 * Draws the pricing loader page: a fixed-size Lottie animation above a title, centred in a padded
 * full-screen column. The progress lambda is handed to LottieAnimation as it is, so the animation
 * reads the progress itself rather than this function.
 */
package com.syvafen.android.presentation.newcarform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.compose.LottieAnimation
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * The pricing loader's page (PricingLoaderActivity): the animation, played at the progress
 * [isPlaying] gives, over the [title] of the moment.
 */
@Composable
fun PricingLoader(
    title: String,
    composition: LottieComposition?,
    isPlaying: () -> Float,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.Spacing.SIZE_200),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The composition may be null. In that case the title below is still laid out under the
        // animation's reserved square.
        LottieAnimation(
            composition = composition,
            progress = isPlaying,
            modifier = Modifier.size(Dimens.Grid.SIZE_400),
        )
        Text(
            text = title,
            style = CobaltTheme.typography.titleMedium,
        )
    }
}
