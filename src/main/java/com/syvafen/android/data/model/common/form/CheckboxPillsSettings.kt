package com.syvafen.android.data.model.common.form

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** Pills of which only the first defaultVisibleEquipments show until "more" is tapped (null: all). */
@Parcelize
data class CheckboxPillsSettings(
    @SerializedName("default_visible_equipments") val defaultVisibleEquipments: Int? = null
) : Settings()
