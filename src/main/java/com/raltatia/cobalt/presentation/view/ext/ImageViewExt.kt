/*
 * Sets an ImageView's drawable and tints it with a color state list resolved from the view's
 * context.
 */
package com.raltatia.cobalt.presentation.view.ext

import android.widget.ImageView
import androidx.core.content.ContextCompat

internal fun ImageView.bindCobaltIcon(iconResId: Int, colorResId: Int) {
    setImageResource(iconResId)

    imageTintList = ContextCompat.getColorStateList(context, colorResId)
}
