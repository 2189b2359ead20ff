package com.syvafen.android.domain.camera

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/**
 * Eases in quickly and out slowly (the cubic Bézier 0.4, 0, 0.2, 1).
 */
object Gusterpolator : Interpolator by PathInterpolator(0.4f, 0f, 0.2f, 1f)
