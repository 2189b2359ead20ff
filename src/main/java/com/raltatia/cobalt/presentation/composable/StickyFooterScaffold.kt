/*
 * Lays out a screen with a top bar, a content area that fills the remaining height, and an
 * optional footer pinned below it. StickyFooterScaffold places content and footer in a column
 * inside the scaffold's padded area. It hands one StickyFooterState to both the content lambda and
 * the private StickyFooter. StickyFooter reads that state's elevated and rounded flags and
 * animates the shadow elevation and top corner radius toward them. rememberStickyFooterState
 * supplies the default state.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen

@Composable
fun StickyFooterScaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit,
    footer: (@Composable BoxWithConstraintsScope.() -> Unit)? = null,
    footerBackgroundColor: Color? = null,
    stickyFooterState: StickyFooterState = rememberStickyFooterState(),
    content: @Composable (stickyFooterState: StickyFooterState) -> Unit
) {
    Scaffold(
        modifier = modifier,
        topBar = topBar
    ) { contentPadding ->
        BoxWithConstraints(
            Modifier.padding(contentPadding)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Weight 1f gives this box all height the footer leaves free, so the footer stays
                // at the bottom however short the content is.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The content receives the same state instance the footer reads, not a copy
                    // made here.
                    content(stickyFooterState)
                }
                if (footer != null) {
                    StickyFooter(
                        backgroundColor = footerBackgroundColor,
                        state = stickyFooterState
                    ) { this@BoxWithConstraints.footer() }
                }
            }
        }
    }
}

@Composable
fun rememberStickyFooterState(
    isElevated: Boolean = true,
    isRounded: Boolean = false
): StickyFooterState = remember(isElevated, isRounded) {
    StickyFooterState(
        elevated = isElevated,
        rounded = isRounded
    )
}

@Composable
private fun StickyFooter(
    modifier: Modifier = Modifier,
    backgroundColor: Color? = null,
    state: StickyFooterState,
    content: @Composable () -> Unit
) {
    // When isElevated() flips, the elevation moves between Dimens.STICKY_FOOTER_ELEVATION and 0.dp
    // over 500 ms rather than jumping.
    val elevation by animateDpAsState(
        targetValue = if (state.isElevated()) {
            Dimens.STICKY_FOOTER_ELEVATION
        } else {
            0.dp
        },
        animationSpec = tween(durationMillis = 500),
        label = "FooterElevation"
    )

    // Corner changes take 1000 ms, twice as long as the elevation change.
    val cornerRadius by animateDpAsState(
        targetValue = if (state.isRounded()) {
            Dimens.CORNER_RADIUS_300
        } else {
            0.dp
        },
        animationSpec = tween(durationMillis = 1000),
        label = "CornerRadius"
    )
    // Only the top corners are rounded, since the footer's bottom edge meets the screen edge.
    val shape = RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius)
    // The animated elevation and shape feed both the shadow modifier and the Surface, so the two
    // stay in step during an animation.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .ifThen(backgroundColor != null) { background(color = backgroundColor!!) }
            .shadow(elevation = elevation, shape = shape)
            .then(modifier),
        color = backgroundColor ?: CobaltTheme.colors.backgroundPrimary,
        elevation = elevation
    ) {
        content()
    }
}
