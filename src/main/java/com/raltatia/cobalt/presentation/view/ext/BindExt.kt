package com.raltatia.cobalt.presentation.view.ext

import android.app.Activity
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.LazyThreadSafetyMode

//************************
// Activities
//************************

/**
 * ```
 * val foo by BindExt.bind<SomeType>(R.id.foo)
 * ```
 */
fun <T : View> Activity.bind(idRes: Int): Lazy<T> = unsafeLazy { findViewById<T>(idRes) as T }

/**
 * Same as bind but works in situation where the view might not be present in the layout
 */
fun <T : View> Activity.mayBind(idRes: Int): Lazy<T> = unsafeLazy { findViewById<T>(idRes) as T }

//************************
// Fragments
//************************

/**
 * ```
 * val foo by BindExt.bind<SomeType>(R.id.foo)
 * ```
 */
fun <T : View> Fragment.bind(idRes: Int): Lazy<T> = unsafeLazy { view?.findViewById<T>(idRes) as T }

/**
 * Same as bind but works in situation where the view might not be present in the layout
 */
fun <T : View> Fragment.mayBind(idRes: Int): Lazy<T?> = unsafeLazy { view?.findViewById<T>(idRes) }

/**
 * ```
 * val foo by BindExt.bind<SomeType>(R.id.foo)
 * ```
 */
fun <T : View> DialogFragment.bindView(idRes: Int): Lazy<T> = unsafeLazy { view?.findViewById<T>(idRes) as T }

/**
 * ```
 * val foo by BindExt.bind<SomeType>(R.id.foo)
 * ```
 */
fun <T : View> BottomSheetDialogFragment.bind(idRes: Int): Lazy<T> = unsafeLazy { view?.findViewById<T>(idRes) as T }

//************************
// Views
//************************

/**
 * ```
 * val foo by BindExt.bind<SomeType>(R.id.foo)
 * ```
 */
fun <T : View> View.bind(idRes: Int): Lazy<T> = unsafeLazy { findViewById<T>(idRes) as T }

/**
 * Same as bind but works in situation where the view might not be present in the layout
 */
fun <T : View> View.mayBind(idRes: Int): Lazy<T> = unsafeLazy { findViewById<T>(idRes) as T }

//************************
// Private functions
//************************

private fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
