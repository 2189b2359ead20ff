package com.syvafen.android.utils

/**
 * True unless the value is exactly true.
 */
fun Boolean?.isNullOrFalse(): Boolean = this != true
