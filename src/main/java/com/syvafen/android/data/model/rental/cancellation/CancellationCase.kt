/*
 * Lists the cancellation cases a server response can name. Gson maps each snake_case string to its
 * constant, and CancellationCaseHelper chooses texts by it.
 */
package com.syvafen.android.data.model.rental.cancellation

import com.google.gson.annotations.SerializedName

enum class CancellationCase {
    @SerializedName("cancellation_rate_below_threshold")
    CANCELLATION_RATE_BELOW_THRESHOLD,
    @SerializedName("grace_period")
    GRACE_PERIOD,
    @SerializedName("one_of_the_owner_first_cancellations")
    ONE_OF_THE_OWNER_FIRST_CANCELLATIONS,
    @SerializedName("late_owner_cancellation")
    LATE_OWNER_CANCELLATION,
    @SerializedName("regular_cancellation")
    REGULAR_CANCELLATION
}
