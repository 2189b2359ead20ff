package com.syvafen.android.data.model.referral

import android.os.Parcelable
import com.syvafen.android.data.model.common.ItemsSection
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The referral page: the invitation with the user's credit, then rows of more information. */
@Parcelize
data class Referral(
    @JvmField @SerializedName("referral_section") val referralSection: ReferralSection? = null,
    @JvmField @SerializedName("items_section") val itemsSection: ItemsSection? = null
) : Parcelable
