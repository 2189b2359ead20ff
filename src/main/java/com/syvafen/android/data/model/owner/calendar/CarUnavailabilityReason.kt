/*
 * Lists reasons a car can be unavailable: Gson maps each snake_case JSON value such as "check_up"
 * to its constant through @SerializedName, and labelResId holds the string resource shown for that
 * constant.
 */
package com.syvafen.android.data.model.owner.calendar

import com.zalnorex.voiturelib.R
import com.google.gson.annotations.SerializedName

enum class CarUnavailabilityReason(val labelResId: Int) {
    @SerializedName("booked")
    BOOKED(R.string.car_unavailability_reason_booked),

    @SerializedName("check_up")
    CHECK_UP(R.string.car_unavailability_reason_check_up),

    @SerializedName("connect_issues")
    CONNECT_ISSUES(R.string.car_unavailability_reason_connect_issues),

    @SerializedName("other")
    OTHER(R.string.car_unavailability_reason_other),

    @SerializedName("repairs")
    REPAIRS(R.string.car_unavailability_reason_repairs),

    @SerializedName("repatriation")
    REPATRIATION(R.string.car_unavailability_reason_repatriation),
}
