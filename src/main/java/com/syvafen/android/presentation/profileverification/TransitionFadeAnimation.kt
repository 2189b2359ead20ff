package com.syvafen.android.presentation.profileverification

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import com.raltatia.cobalt.presentation.composable.Loader

/**
 * The waiting state between two screens of the profile verification: the loader fades in, so a
 * short load does not flash a spinner.
 */
@Composable
fun TransitionFadeAnimation() {
    val alpha = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        alpha.animateTo(1f, animationSpec = tween(durationMillis = 300))
    }
    Box(modifier = Modifier.fillMaxSize().alpha(alpha.value)) {
        Loader()
    }
}
