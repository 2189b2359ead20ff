package com.syvafen.android.data.model.car

import android.os.Parcelable
import com.syvafen.android.data.model.common.ItemsSection
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The owner's dashboard of one car (CarDashboardRepository.getCarDashboard). */
@Parcelize
data class CarDashboard(
    @SerializedName("info_section") val infoSection: InfoSection,
    @SerializedName("main_actions_section") val mainActionsSection: ItemsSection,
    @SerializedName("secondary_actions_section") val secondaryActionsSection: ItemsSection,
    @SerializedName("owner_recommendations_section") val ownerRecommendationsSection: ItemsSection? = null,
    @SerializedName("owner_tool_record_entries_section") val ownerToolRecordEntriesSection: ItemsSection? = null
) : Parcelable
