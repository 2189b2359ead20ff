/*
 * Draws an icon taken from a resource id or, failing that, a URL, and styles it from the
 * configuration's IconStyle. The style supplies foreground and background color resources and a
 * shape. Circle and Rounded shapes get a filled, clipped background, while any other shape draws
 * the image bare.
 */
package com.raltatia.cobalt.presentation.composable.internal

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp

import com.raltatia.cobalt.model.IconShape
import com.raltatia.cobalt.model.IconStyle
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen
import com.raltatia.cobalt.utils.iconResIdToPainter
import com.raltatia.cobalt.utils.iconUrlToPainter

/**
 * A resource id wins over a URL when both are set, because the resource lookup runs first in the
 * elvis chain.
 */
@Composable
internal fun CobaltIcon(
    modifier: Modifier = Modifier,
    icon: IconConfiguration,
    iconSize: Dp = Dimens.ITEM_ICON_SIZE,
) {
    // Nothing is drawn when neither a resource nor a URL yields a painter
    val painter = icon.iconResId?.let { iconResIdToPainter(it) }
        ?: icon.iconUrl?.let { iconUrlToPainter(it) }
        ?: return

    // A null style falls back to Base, so the colors and shape below are always defined.
    val iconStyle = icon.iconStyle ?: IconStyle.Base
    val iconForegroundColor = colorResource(iconStyle.foregroundColorResId)
    val iconBackgroundColor = colorResource(iconStyle.backgroundColorResId)
    // Shapes other than Circle and Rounded map to null, which skips the background and clip below.
    val clipShape = when (iconStyle.shape) {
        IconShape.Circle -> CircleShape
        IconShape.Rounded -> RoundedCornerShape(Dimens.CORNER_RADIUS_150)
        else -> null
    }

    // A transparent foreground leaves the image untinted. ContentScale.Inside only scales the
    // painter down, and only when it exceeds iconSize.
    Image(
        painter = painter,
        contentDescription = null,
        modifier = modifier
            .requiredSize(iconSize)
            .ifThen(clipShape != null) {
                // The background is drawn in the clip shape behind the image. The non-null
                // assertion relies on the clipShape null check passed to ifThen.
                Modifier
                    .background(iconBackgroundColor, clipShape!!)
                    .clip(clipShape)
            },
        contentScale = ContentScale.Inside,
        colorFilter = if (iconForegroundColor == Color.Transparent) null else ColorFilter.tint(iconForegroundColor),
    )
}
