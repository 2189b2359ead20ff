package com.syvafen.android.utils

import kotlin.math.roundToInt

/**
 * Rounds to the nearest multiple of five, halves upwards: 42 gives 40, 43 gives 45.
 */
fun roundToNearestMultipleOfFive(value: Int): Int = (value / 5.0).roundToInt() * 5
