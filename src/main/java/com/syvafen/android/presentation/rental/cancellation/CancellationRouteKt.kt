/*
 * Maps a route string back to its cancellation step and sets the JVM class name for this top-level
 * function.
 */
@file:JvmName("CancellationRouteKt")

package com.syvafen.android.presentation.rental.cancellation

fun getCancellationRouteByRoute(route: String?) =
    when (route) {
        CancellationRoute.PRECANCELLATION.route -> CancellationRoute.PRECANCELLATION
        CancellationRoute.CANCELLATION_EXPLANATION.route -> CancellationRoute.CANCELLATION_EXPLANATION
        CancellationRoute.CANCELLATION_SUCCESS.route -> CancellationRoute.CANCELLATION_SUCCESS
        // This gives the same result as the fallback, which also catches null and unknown routes.
        CancellationRoute.CANCELLATION_OPTIONS.route -> CancellationRoute.CANCELLATION_OPTIONS
        else -> CancellationRoute.CANCELLATION_OPTIONS
    }
