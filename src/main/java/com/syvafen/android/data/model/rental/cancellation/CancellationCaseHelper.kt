/*
 * Turns a GetCancellationResponse into localized explanation texts. Each of the three methods
 * switches on cancellationCase and fills a string resource with the response's string fields
 * exactly as they were received. Each when is exhaustive and used as an expression, so adding an
 * enum constant stops compilation until every method handles it.
 */
package com.syvafen.android.data.model.rental.cancellation

import android.content.Context
import com.zalnorex.voiturelib.R

object CancellationCaseHelper {

    /**
     * Builds the text shown before confirming. The number and order of format arguments differ per
     * case and must match the placeholders in each resource.
     */
    fun getPrecancellationFeeText(context: Context, data: GetCancellationResponse): String {
        return when (data.cancellationCase) {
            CancellationCase.CANCELLATION_RATE_BELOW_THRESHOLD -> context.resources.getString(
                R.string.rental_pre_cancellation_usp_2_cancellation_rate_below_threshold,
                data.cancellationRateThreshold
            )
            // Grace period still passes the threshold here, unlike in getSuccessFeeText.
            CancellationCase.GRACE_PERIOD -> context.resources.getString(
                R.string.rental_pre_cancellation_usp_2_in_grace_period,
                data.cancellationRateThreshold
            )
            CancellationCase.ONE_OF_THE_OWNER_FIRST_CANCELLATIONS -> context.resources.getString(
                R.string.rental_pre_cancellation_usp_2_one_of_the_owner_first_cancellations
            )
            // Takes three arguments in order: late fee, rate threshold, then the hour limit before
            // the rental starts.
            CancellationCase.LATE_OWNER_CANCELLATION -> context.resources.getString(
                R.string.rental_pre_cancellation_usp_2_late_owner_cancellation,
                data.lateFeesAmount,
                data.cancellationRateThreshold,
                data.rentalStartingLimitInHours
            )
            CancellationCase.REGULAR_CANCELLATION -> context.resources.getString(
                R.string.rental_pre_cancellation_usp_2_regular_cancellation,
                data.feesAmount,
                data.cancellationRateThreshold
            )
        }
    }

    /**
     * Builds the text shown after a successful cancellation. It passes fewer arguments than the
     * pre-cancellation text; late and regular cases supply only their fee amount.
     */
    fun getSuccessFeeText(context: Context, data: GetCancellationResponse): String {
        return when (data.cancellationCase) {
            CancellationCase.CANCELLATION_RATE_BELOW_THRESHOLD -> context.resources.getString(
                R.string.rental_cancellation_success_usp_2_cancellation_rate_below_threshold,
                data.cancellationRateThreshold
            )
            // No format argument is passed, so this resource must have no placeholder.
            CancellationCase.GRACE_PERIOD -> context.resources.getString(
                R.string.rental_cancellation_success_usp_2_in_grace_period
            )
            CancellationCase.ONE_OF_THE_OWNER_FIRST_CANCELLATIONS -> context.resources.getString(
                R.string.rental_cancellation_success_usp_2_one_of_the_owner_first_cancellations
            )
            CancellationCase.LATE_OWNER_CANCELLATION -> context.resources.getString(
                R.string.rental_cancellation_success_usp_2_late_owner_cancellation,
                data.lateFeesAmount
            )
            CancellationCase.REGULAR_CANCELLATION -> context.resources.getString(
                R.string.rental_cancellation_success_usp_2_regular_cancellation,
                data.feesAmount
            )
        }
    }

    /**
     * Builds the footer. Only the late and regular cases take an argument, their respective fee
     * amount.
     */
    fun getFooterText(context: Context, data: GetCancellationResponse): String = when (data.cancellationCase) {
        CancellationCase.CANCELLATION_RATE_BELOW_THRESHOLD -> context.resources.getString(
            R.string.rental_cancellation_explanation_footer_cancellation_rate_below_threshold
        )
        CancellationCase.GRACE_PERIOD -> context.resources.getString(
            R.string.rental_cancellation_explanation_footer_in_grace_period
        )
        CancellationCase.ONE_OF_THE_OWNER_FIRST_CANCELLATIONS -> context.resources.getString(
            R.string.rental_cancellation_explanation_footer_one_of_the_owner_first_cancellations
        )
        CancellationCase.LATE_OWNER_CANCELLATION -> context.resources.getString(
            R.string.rental_cancellation_explanation_footer_late_owner_cancellation,
            data.lateFeesAmount
        )
        CancellationCase.REGULAR_CANCELLATION -> context.resources.getString(
            R.string.rental_cancellation_explanation_footer_regular_cancellation,
            data.feesAmount
        )
    }
}
