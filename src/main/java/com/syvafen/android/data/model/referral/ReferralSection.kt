package com.syvafen.android.data.model.referral

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The invitation part of the referral page and the text shared with friends. */
@Parcelize
data class ReferralSection(
    @JvmField @SerializedName("title") val title: String? = null,
    @JvmField @SerializedName("description") val description: String? = null,
    @JvmField @SerializedName("display_credit_balance") val displayCreditBalance: String? = null,
    @JvmField @SerializedName("invitation_title") val invitationTitle: String? = null,
    @JvmField @SerializedName("invitation_message") val invitationMessage: String? = null
) : Parcelable
