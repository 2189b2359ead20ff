/*
 * Lists the steps of the rental cancellation flow in order, each with its navigation route, the
 * route of the step after it, and the string resource for its footer button. Following destination
 * from options leads through pre-cancellation and explanation to success.
 */
package com.syvafen.android.presentation.rental.cancellation

import android.os.Parcelable
import com.zalnorex.voiturelib.R
import kotlinx.parcelize.Parcelize

@Parcelize
enum class CancellationStep(
    val route: String,
    val destination: String?,
    val footerButtonIdText: Int
) : Parcelable {
    CANCELLATION_OPTIONS(
        "cancellation_options",
        "precancellation",
        R.string.rental_cancellation_options_next_button
    ),
    PRECANCELLATION(
        "precancellation",
        "cancellation_explanation",
        R.string.rental_pre_cancellation_next_button
    ),
    CANCELLATION_EXPLANATION(
        "cancellation_explanation",
        "cancellation_success",
        R.string.rental_cancellation_explanation_next_button
    ),
    /**
     * The null destination marks this as the last step, with no route after it.
     */
    CANCELLATION_SUCCESS(
        "cancellation_success",
        null,
        R.string.rental_cancellation_success_next_button
    );
}
