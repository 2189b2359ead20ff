/*
 * Fixes the order of the cancellation flow's steps. Each entry holds its route string, the route
 * of the step after it, and its footer button text.
 */
package com.syvafen.android.presentation.rental.cancellation

import com.zalnorex.voiturelib.R

enum class CancellationRoute(
    val route: String,
    val destination: String?,
    val footerButtonResId: Int,
) {
    /**
     * The destination is matched as text, so it must equal the next entry's route exactly. The
     * chain runs options, precancellation, explanation, success.
     */
    CANCELLATION_OPTIONS(
        route = "cancellation_options",
        destination = "precancellation",
        footerButtonResId = R.string.rental_cancellation_options_next_button,
    ),
    PRECANCELLATION(
        route = "precancellation",
        destination = "cancellation_explanation",
        footerButtonResId = R.string.rental_pre_cancellation_next_button,
    ),
    CANCELLATION_EXPLANATION(
        route = "cancellation_explanation",
        destination = "cancellation_success",
        footerButtonResId = R.string.rental_cancellation_explanation_next_button,
    ),
    /**
     * The null destination marks the last step.
     */
    CANCELLATION_SUCCESS(
        route = "cancellation_success",
        destination = null,
        footerButtonResId = R.string.rental_cancellation_success_next_button,
    ),
}
