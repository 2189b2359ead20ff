package com.syvafen.android.data.model.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The driver's acceptance of the terms and of the privacy policy, sent with a payment. */
@Parcelize
data class Legal(
    @SerializedName("terms_checked") val isTermsChecked: Boolean,
    @SerializedName("privacy_policy_checked") val isPrivacyPolicyChecked: Boolean?
) : Parcelable
