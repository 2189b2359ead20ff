package com.syvafen.android.data.model.payment

import android.os.Parcelable
import com.raltatia.cobalt.model.BasicItem
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The security deposit of the order: its title and, for each insurance (CDW) level, the deposit row shown. */
@Parcelize
data class SecurityDepositSection(
    @SerializedName("title") val title: String? = null,
    @SerializedName("cdw_levels") val cdwLevels: Map<String?, CdwLevel> = emptyMap()
) : Parcelable {

    @Parcelize
    data class CdwLevel(
        @SerializedName("item") val item: BasicItem? = null
    ) : Parcelable
}
