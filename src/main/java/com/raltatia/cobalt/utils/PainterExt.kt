package com.raltatia.cobalt.utils

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import coil.compose.rememberAsyncImagePainter
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration

/**
 * The painter of a local icon resource.
 */
@Composable
fun iconResIdToPainter(@DrawableRes iconResId: Int): Painter = painterResource(iconResId)

/**
 * The painter of an icon loaded from [iconUrl].
 */
@Composable
fun iconUrlToPainter(iconUrl: String): Painter = rememberAsyncImagePainter(model = iconUrl)

/**
 * The painter of an icon: its local resource when it has one, else its url; null when it has
 * neither.
 */
@Composable
fun IconConfiguration.toPainter(): Painter? =
    iconResId?.takeIf { it != 0 }?.let { iconResIdToPainter(it) }
        ?: iconUrl?.let { iconUrlToPainter(it) }
