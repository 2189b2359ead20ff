package com.raltatia.cobalt.utils

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * Applies [block] to this modifier only when [condition] holds. The block may read the theme.
 */
@Composable
fun Modifier.ifThen(condition: Boolean, block: @Composable Modifier.() -> Modifier): Modifier =
    if (condition) then(Modifier.block()) else this

/**
 * Clickable without the ripple indication; a disabled modifier ignores clicks.
 */
fun Modifier.noRippleClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier = composed {
    clickable(
        enabled = enabled,
        indication = null,
        interactionSource = remember { MutableInteractionSource() },
        onClick = onClick,
    )
}
