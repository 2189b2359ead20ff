/*
 * Styles an ImageView from an IconStyle by setting the image tint, then a shaped background
 * drawable, then the background tint, with applyIconStyle calling the private helpers in that
 * order.
 */
package com.raltatia.cobalt.presentation.view.ext

import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.raltatia.cobalt.model.IconShape
import com.raltatia.cobalt.model.IconStyle

internal fun ImageView.applyIconStyle(iconStyle: IconStyle?){
    val style = iconStyle ?: IconStyle.Base
    applyIconTint(style.foregroundColorResId)
    // The shape is read from the argument, not the fallback, so a null style falls back to
    // IconStyle.Base for colors but gets no background shape.
    applyBackgroundShape(iconStyle?.shape)
    applyBackgroundColorName(style.backgroundColorResId)
}

private fun ImageView.applyIconTint(@ColorRes colorResId: Int?){
        // Both a transparent id and null give a null tint, which clears any tint set before.
        imageTintList = colorResId.takeIf{ it != android.R.color.transparent }?.let{
            resources.getColorStateList(it, context.theme)
        }
}

private fun ImageView.applyBackgroundColorName(@ColorRes backgroundColorRes: Int?){

        backgroundTintList = backgroundColorRes?.let{
            resources.getColorStateList(it, context.theme)
        }
}

private fun ImageView.applyBackgroundShape(style: IconShape? ) {
    val resId = getBackgroundResIdFromName(style)
    // 0 means no shape, so the background is removed rather than left from an earlier call.
    if (resId != 0)
        setBackgroundResource(resId)
    else
        background = null
}

@DrawableRes private fun getBackgroundResIdFromName(style: IconShape?): Int{

    return when (style) {
        IconShape.Rounded -> com.raltatia.cobalt.R.drawable.bkg_shape_rounded
        IconShape.Circle -> com.raltatia.cobalt.R.drawable.bkg_shape_circle
        else -> {
            0
        }
    }
}
