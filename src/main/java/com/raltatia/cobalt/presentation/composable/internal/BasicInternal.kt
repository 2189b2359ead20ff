/*
 * Builds a list-row layout with an optional left slot, a weighted title/subtitle column and a
 * right slot that appears only when an icon id can be resolved. BaseBasic works out whether to
 * show the right slot from the click action, url and alert, then picks that icon. It takes title
 * style and text alignment from the BasicItem.Modifier through the private helpers, and hands the
 * icon id to its rightContent lambda. BasicRightIcon draws such an id as a tinted icon and draws
 * nothing for null.
 */
package com.raltatia.cobalt.presentation.composable.internal

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Base composable used to build different presentations of our generic [BasicItem]
 */
@Composable
internal fun BaseBasic(
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    url: String? = null,
    alert: Alert? = null,
    basicModifier: BasicItem.Modifier? = null,
    leftContentVerticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    rightContentVerticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    defaultTitleTextStyle: TextStyle = CobaltTheme.typography.bodyMedium,
    defaultSubtitleTextStyle: TextStyle = CobaltTheme.typography.bodyMedium,
    @DrawableRes rightIconResId: Int? = null,
    onClick: ActionType = ActionType.Default,
    onAlertPositiveClick: ActionType = ActionType.Default,
    onAlertNegativeClick: ActionType = ActionType.Default,
    endTextContent: (@Composable () -> Unit)? = null,
    leftContent: (@Composable () -> Unit)? = null,
    rightContent: @Composable (Int) -> Unit,
) {
    // With Default or Passthrough, the arrow shows only for a non-blank url or a present alert;
    // Override always shows it. For example, Default with url "   " and no alert gives false, so
    // the right slot is left out.
    val showRightArrow = when (onClick) {
        is ActionType.Default,
        is ActionType.ClickableAction.Passthrough,
        -> {
            (!url.isNullOrBlank() || alert != null)
        }
        is ActionType.ClickableAction.Override -> true
    }
    // An explicit rightIconResId wins, then the info icon when an alert exists, then the chevron.
    // When the arrow is hidden the result is null even if rightIconResId was given, so
    // rightContent is never called.
    val rightArrowIconResId: Int? = if (showRightArrow) {
        rightIconResId
            ?: if (alert != null) {
                R.drawable.ic_cobalt_info_circle
            } else {
                R.drawable.ic_cobalt_chevron_right // Default fallback
            }
    } else {
        null
    }

    // BasicItem modifier presets
    val titleTextStyle: TextStyle = getTitleTextStyle(basicModifier, defaultTitleTextStyle)
    // Unlike the title, the subtitle style ignores basicModifier and always uses the default
    // passed in.
    val subtitleTextStyle: TextStyle = defaultSubtitleTextStyle
    val basicTextAlignment: TextAlign = getBasicTextAlignment(basicModifier)

    // Define [Basic] Row container
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .componentClickable(
                url = url,
                alert = alert,
                onClick = onClick,
                onAlertPositiveClick = onAlertPositiveClick,
                onAlertNegativeClick = onAlertNegativeClick,
            )
            .then(modifier),
        horizontalArrangement = Arrangement.spacedBy(
            space = Dimens.Spacing.SIZE_200,
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Left content
        if (leftContent != null) {
            // fillMaxHeight stretches the slot to the row height, which height(IntrinsicSize.Max)
            // sets from the tallest child. This gives leftContentVerticalAlignment room to place
            // the content.
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = leftContentVerticalAlignment,
                content = {
                    leftContent.invoke()
                },
            )
        }
        // Text content
        BasicTextContent(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            title = title,
            subtitle = subtitle,
            titleTextStyle = titleTextStyle,
            subtitleTextStyle = subtitleTextStyle,
            endTextContent = endTextContent,
            textAlignment = basicTextAlignment,
        )
        // Right content
        if (rightArrowIconResId != null) {
            // The lambda gets the already resolved, non-null icon id, so a caller can pass it
            // straight to BasicRightIcon.
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = rightContentVerticalAlignment,
                content = {
                    rightContent.invoke(rightArrowIconResId)
                },
            )
        }
    }
}

@Composable
internal fun BasicTextContent(
    modifier: Modifier,
    title: String? = null,
    subtitle: String? = null,
    titleTextStyle: TextStyle,
    subtitleTextStyle: TextStyle,
    endTextContent: (@Composable () -> Unit)? = null,
    textAlignment: TextAlign,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // endTextContent sits in the title row, so it is dropped whenever title is null. Centered
        // arrangement is needed because the title Text does not fill the width, and textAlign
        // alone would not move it.
        if (title != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = if (textAlignment == TextAlign.Center) Arrangement.Center else Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = title,
                    modifier = Modifier,
                    textAlign = textAlignment,
                    style = titleTextStyle,
                )
                // Placed directly after the title text in the same row, not pushed to the far end.
                endTextContent?.invoke()
            }
        }
        if (subtitle != null) {
            // fillMaxWidth lets textAlign take effect. The explicit color takes precedence over
            // any color in subtitleTextStyle.
            Text(
                text = subtitle,
                modifier = Modifier.fillMaxWidth(),
                color = CobaltTheme.colors.textSubdued,
                textAlign = textAlignment,
                style = subtitleTextStyle,
            )
        }
    }
}

@Composable
internal fun BasicRightIcon(@DrawableRes iconResId: Int?) {
    // A null id renders nothing, so callers can forward a nullable id without checking it.
    if (iconResId == null) {
        return
    }
    // A null contentDescription marks the icon as decorative for accessibility services.
    Icon(
        painter = painterResource(id = iconResId),
        contentDescription = null,
        tint = CobaltTheme.colors.iconSubdued,
    )
}

@Composable
private fun getTitleTextStyle(
    modifier: BasicItem.Modifier?,
    style: TextStyle,
): TextStyle {
    // SEPARATOR gives a small subdued label and HEADER gives labelMedium. Any other value, null
    // included, keeps the default style passed in.
    return when (modifier) {
        BasicItem.Modifier.SEPARATOR -> {
            CobaltTheme.typography.labelSmall.copy(
                color = CobaltTheme.colors.textSubdued,
            )
        }
        BasicItem.Modifier.HEADER -> CobaltTheme.typography.labelMedium
        else -> style
    }
}

@Composable
private fun getBasicTextAlignment(modifier: BasicItem.Modifier?): TextAlign {
    // Only SEPARATOR centers text. Every other modifier, and null, aligns to the start.
    return if (modifier == BasicItem.Modifier.SEPARATOR) {
        TextAlign.Center
    } else {
        TextAlign.Start
    }
}
