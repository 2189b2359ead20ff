/*
 * Compose building blocks for buttons. IconButton draws a square icon button from a Box with a
 * clickable modifier. PrimaryButton, SecondaryButton and BorderlessButton wrap the Material
 * filled, outlined and text buttons with the same minimum height, the same corner shape and a
 * shared default icon-and-text row. onButtonClick turns a ButtonItem and optional ButtonActions
 * into a click lambda. It keeps alert visibility in remembered state, so it must be called during
 * composition and its result passed on as onClick.
 */
package com.raltatia.cobalt.presentation.composable.internal

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImage
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ButtonActions
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.presentation.composable.Alert
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.router.Router

/**
 * The enabled flag drives four things: background, border, tint and alpha. The clickable modifier
 * also receives enabled, so onClick never fires while disabled.
 */
@Composable
fun IconButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    @DrawableRes iconResId: Int,
    iconTint: Color = if (enabled) CobaltTheme.colors.iconAccent else CobaltTheme.colors.iconSubdued,
    onClick: () -> Unit,
    shape: Shape = RoundedCornerShape(Dimens.CORNER_RADIUS_150),
    size: Dp = Dimens.Spacing.SIZE_600,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    // A disabled button uses the disabled background and no border, so it reads as flat.
    val backgroundColor = if (enabled) CobaltTheme.colors.buttonBackgroundSecondary else
        CobaltTheme.colors.buttonBackgroundDisabled

    // The border follows the same shape as the clip, so its corners match the clipped background.
    val borderModifier = if (enabled) {
        Modifier.border(Dimens.STROKE_100, CobaltTheme.colors.strokeBase, shape)
    } else Modifier

    // When enabled, the inherited alpha passes through unchanged. Only a disabled button forces
    // ContentAlpha.disabled.
    val contentAlpha = if (enabled) LocalContentAlpha.current else ContentAlpha.disabled

    Box(
        modifier = modifier
            .size(size)
            .clip(shape)
            .background(backgroundColor)
            .then(borderModifier)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = true),
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The alpha is provided through the composition local and, when disabled, also applied to
        // the explicit tint, because Icon reads LocalContentAlpha only for its default tint.
        CompositionLocalProvider(LocalContentAlpha provides contentAlpha) {
            // For a fully opaque tint, the disabled icon's alpha becomes exactly
            // ContentAlpha.disabled. A tint that is already translucent is dimmed further by the
            // same factor.
            Icon(
                painter = painterResource(iconResId),
                contentDescription = null,
                tint = if (enabled) iconTint else iconTint.copy(alpha = iconTint.alpha * contentAlpha),
            )
        }
    }
}

/**
 * Must run inside composition because it calls remember and may emit an Alert. The alert and the
 * returned lambda share the showAlert flag.
 */
@Composable
fun onButtonClick(
    item: ButtonItem,
    actions: ButtonActions?,
    context: Context
): () -> Unit {
    // This flag survives recomposition. The click lambda sets it to true, and the Alert's dismiss
    // callback sets it back to false.
    var showAlert by remember { mutableStateOf(false) }

    if (showAlert) {
        // showAlert only becomes true after a click that saw a non-null item.alert.
        val alert = item.alert!!
        // With no actions supplied, both alert buttons get ActionType.Default.
        val positiveAction = actions?.onAlertPositiveClick(alert) ?: ActionType.Default
        val negativeAction = actions?.onAlertNegativeClick(alert) ?: ActionType.Default

        Alert(
            alert,
            { showAlert = false },
            positiveAction,
            negativeAction
        )
    }

    // actions.onClick(item) is evaluated during composition, not at click time. The lambda
    // captures whatever result the latest composition produced.
    val onClickAction = actions?.onClick(item) ?: ActionType.Default

    return {
        // A ClickableAction's callback runs before any alert or navigation. Default runs nothing
        // here.
        when (onClickAction) {
            is ActionType.ClickableAction -> onClickAction.callback()
            ActionType.Default -> { /* do nothing */ }
        }

        // Only an Override action suppresses the alert and the URL. Any other ClickableAction
        // still falls through to them after its callback.
        if (onClickAction !is ActionType.ClickableAction.Override) {
            if (item.alert != null) {
                showAlert = true
            } else {
                // A null, empty or whitespace-only url such as "  " opens nothing. An alert, when
                // present, always takes precedence over the url.
                if (item.url.isNullOrBlank().not()) {
                    Router.open(context, item.url!!)
                }
            }
        }
    }
}

/**
 * The default content is computed from iconResId, iconUrl, text and enabled. Passing content
 * replaces it entirely, and those parameters then have no effect.
 */
@Composable
fun PrimaryButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    @DrawableRes iconResId: Int? = null,
    iconUrl: String? = null,
    text: String? = null,
    onClick: () -> Unit,
    content: @Composable (RowScope.() -> Unit) = defaultButtonContent(
        iconResId = iconResId,
        iconUrl = iconUrl,
        iconTintColor = if (enabled) CobaltTheme.colors.buttonIconPrimary else CobaltTheme.colors.buttonIconDisabled,
        text = text,
        textColor = if (enabled) CobaltTheme.colors.buttonLabelPrimary else CobaltTheme.colors.buttonLabelDisabled
    ),
) {
    // The minimum height is chained after the caller's modifier. A caller's own height constraints
    // therefore come first in the chain.
    Button(
        onClick = onClick,
        modifier = modifier.then(
            Modifier.heightIn(min = Dimens.BUTTON_MIN_HEIGHT)
        ),
        enabled = enabled,
        shape = RoundedCornerShape(Dimens.CORNER_RADIUS_150),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = CobaltTheme.colors.buttonBackgroundPrimary,
            disabledBackgroundColor = CobaltTheme.colors.buttonBackgroundDisabled
        ),
        content = content
    )
}

/**
 * Same parameters and default content as PrimaryButton. It uses the secondary icon and label
 * colors and renders as an outlined button.
 */
@Composable
fun SecondaryButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    @DrawableRes iconResId: Int? = null,
    iconUrl: String? = null,
    text: String? = null,
    onClick: () -> Unit,
    content: @Composable (RowScope.() -> Unit) = defaultButtonContent(
        iconResId = iconResId,
        iconUrl = iconUrl,
        iconTintColor = if (enabled) CobaltTheme.colors.buttonIconSecondary else CobaltTheme.colors.buttonIconDisabled,
        text = text,
        textColor = if (enabled) CobaltTheme.colors.buttonLabelSecondary else CobaltTheme.colors.buttonLabelDisabled
    ),
) {
    // The border copies the Material outlined border and changes only its width to STROKE_100.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.then(
            Modifier.heightIn(min = Dimens.BUTTON_MIN_HEIGHT)
        ),
        enabled = enabled,
        shape = RoundedCornerShape(Dimens.CORNER_RADIUS_150),
        border = ButtonDefaults.outlinedBorder.copy(
            width = Dimens.STROKE_100
        ),
        colors = ButtonDefaults.outlinedButtonColors(
            backgroundColor = CobaltTheme.colors.buttonBackgroundSecondary
        ),
        content = content
    )
}

/**
 * Same parameters as PrimaryButton, but uses the alternate accent for the icon and the secondary
 * color for the label.
 */
@Composable
fun BorderlessButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    @DrawableRes iconResId: Int? = null,
    iconUrl: String? = null,
    text: String? = null,
    onClick: () -> Unit,
    content: @Composable (RowScope.() -> Unit) = defaultButtonContent(
        iconResId = iconResId,
        iconUrl = iconUrl,
        iconTintColor = if (enabled) CobaltTheme.colors.buttonIconAccentAlt else CobaltTheme.colors.buttonIconDisabled,
        text = text,
        textColor = if (enabled) CobaltTheme.colors.buttonLabelSecondary else CobaltTheme.colors.buttonLabelDisabled
    ),
) {
    // The background is transparent, so only the label and icon colors distinguish the enabled and
    // disabled states.
    TextButton(
        onClick = onClick,
        modifier = modifier.then(
            Modifier.heightIn(min = Dimens.BUTTON_MIN_HEIGHT)
        ),
        enabled = enabled,
        shape = RoundedCornerShape(Dimens.CORNER_RADIUS_150),
        colors = ButtonDefaults.textButtonColors(
            backgroundColor = Color.Transparent,
            contentColor = CobaltTheme.colors.buttonLabelSecondary,
            disabledContentColor = CobaltTheme.colors.buttonLabelDisabled
        ),
        content = content
    )
}

/**
 * Returns a content lambda and draws nothing itself. Each part is optional and drawn in a fixed
 * order: resource icon, URL icon, then text. If both icon sources are given, both icons appear. If
 * all three are null, an empty padded row results.
 */
@Composable
private fun defaultButtonContent(
    @DrawableRes iconResId: Int?,
    iconUrl: String?,
    iconTintColor: Color,
    text: String?,
    textColor: Color
) : @Composable (RowScope.() -> Unit) = {
    Row(
        modifier = Modifier.padding(
            start = Dimens.Grid.SIZE_100,
            end = Dimens.Grid.SIZE_100
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each icon gets end padding so that it sits apart from whatever follows it.
        if (iconResId != null) {
            Icon(
                painter = painterResource(iconResId),
                contentDescription = null,
                modifier = Modifier.padding(end = Dimens.Spacing.SIZE_100),
                tint = iconTintColor
            )
        }

        // The image is loaded asynchronously from iconUrl, and the tint is applied as a color
        // filter so it matches the resource icon's color.
        if (iconUrl != null) {
            AsyncImage(
                model = iconUrl,
                contentDescription = null,
                modifier = Modifier.padding(end = Dimens.Spacing.SIZE_100),
                colorFilter = ColorFilter.tint(iconTintColor)
            )
        }

        // The text gets textColor explicitly, so the enabled and disabled colors come from the
        // caller rather than from the button's content color.
        if (text != null) {
            Text(
                text = text,
                color = textColor
            )
        }
    }
}
