package com.syvafen.android.data.model.car

import com.google.gson.annotations.SerializedName

/** What the car index opens by itself when it shows (CarIndexFragment). */
enum class AutoDisplay {
    @SerializedName("season_tiers_recommendations_modal") SEASON_TIERS_RECOMMENDATIONS_MODAL
}
