package com.syvafen.android.utils

/**
 * The simple class name of the object, or [default] for null.
 */
fun Any?.classNameOrDefault(default: String = "null"): String = this?.javaClass?.simpleName ?: default
