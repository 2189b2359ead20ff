/*
 * Defines a reusable composable lambda that draws the launcher foreground drawable scaled by 1.4
 * and cropped to its bounds, with a null content description.
 */
package com.syvafen.android.presentation.onboarding

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.zalnorex.voiturelib.R

internal val launcherIcon: @Composable () -> Unit = {
    Image(
        painter = painterResource(R.drawable.ic_launcher_foreground),
        contentDescription = null,
        modifier = Modifier
            .scale(1.4f),
        contentScale = ContentScale.Crop
    )
}
