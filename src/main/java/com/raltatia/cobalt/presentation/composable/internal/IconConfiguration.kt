package com.raltatia.cobalt.presentation.composable.internal

import androidx.annotation.DrawableRes
import com.raltatia.cobalt.model.IconStyle

/**
 * The icon of a component: a local drawable or an image url, drawn in an [IconStyle].
 */
data class IconConfiguration(
    @DrawableRes val iconResId: Int? = null,
    val iconUrl: String? = null,
    val iconStyle: IconStyle? = null,
)
