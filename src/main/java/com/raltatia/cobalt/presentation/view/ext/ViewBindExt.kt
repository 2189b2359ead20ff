package com.raltatia.cobalt.presentation.view.ext

import android.view.View
import androidx.annotation.IdRes

/**
 * ```
 * private val foo: TextView by bind(this, R.id.foo)
 * ```
 * The view [idRes] inside [view], looked up on first use.
 */
fun <T : View> bind(view: View, @IdRes idRes: Int): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { view.findViewById<T>(idRes) as T }
