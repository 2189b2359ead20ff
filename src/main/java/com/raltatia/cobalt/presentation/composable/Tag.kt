/*
 * Draws a small label chip with rounded corners and bold text. Two overloads take a TagItem or a
 * TagItem.State and turn the state into theme text and background colors through private extension
 * functions. Both then hand off to the color-based overload, which draws the Text. The color
 * lookups read CobaltTheme, so they only work inside composition.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import com.raltatia.cobalt.model.TagItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Takes the label and state from the item, then passes everything to the color-based overload.
 */
@Composable
fun Tag(
    modifier: Modifier = Modifier,
    tagItem: TagItem,
    uppercase: Boolean = true,
) {
    // A tag without a state is shown as neutral
    val state = tagItem.state ?: TagItem.State.NEUTRAL
    Tag(
        modifier = modifier,
        text = tagItem.label,
        textColor = state.foreground(),
        backgroundColor = state.background(),
        uppercase = uppercase,
    )
}

/**
 * Used for a bare string. With the default state this gives base text on the neutral alt
 * background.
 */
@Composable
fun Tag(
    modifier: Modifier = Modifier,
    text: String,
    state: TagItem.State = TagItem.State.NEUTRAL,
    uppercase: Boolean = true,
) {
    Tag(
        modifier = modifier,
        text = text,
        textColor = state.foreground(),
        backgroundColor = state.background(),
        uppercase = uppercase,
    )
}

@Composable
fun Tag(
    modifier: Modifier = Modifier,
    text: String,
    textColor: Color,
    backgroundColor: Color,
    uppercase: Boolean = true,
) {
    // The background is set before the padding so the rounded fill also covers the padding.
    // Swapping the two would color only the text bounds. Uppercasing changes the string itself, so
    // "new" shows as "NEW".
    Text(
        text = if (uppercase) text.uppercase() else text,
        modifier = modifier
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(Dimens.CORNER_RADIUS_50),
            )
            .padding(
                horizontal = Dimens.Spacing.SIZE_50,
                vertical = Dimens.Spacing.SIZE_25,
            ),
        color = textColor,
        style = CobaltTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * This when has no else branch, so any new State must get a case here and in foreground. INFO is
 * the only state that uses a non-Alt background.
 */
@Composable
private fun TagItem.State.background() = when (this) {
    TagItem.State.NEUTRAL -> CobaltTheme.colors.backgroundNeutralAlt
    TagItem.State.SUCCESS -> CobaltTheme.colors.backgroundSuccessAlt
    TagItem.State.ERROR -> CobaltTheme.colors.backgroundErrorAlt
    TagItem.State.INFO -> CobaltTheme.colors.backgroundInfo
    TagItem.State.ACCENT -> CobaltTheme.colors.backgroundAccentAlt
}

@Composable
private fun TagItem.State.foreground() = when (this) {
    TagItem.State.NEUTRAL -> CobaltTheme.colors.textBase
    TagItem.State.SUCCESS -> CobaltTheme.colors.textSuccessAlt
    TagItem.State.ERROR -> CobaltTheme.colors.textError
    TagItem.State.INFO -> CobaltTheme.colors.textInfo
    TagItem.State.ACCENT -> CobaltTheme.colors.textAccent
}
