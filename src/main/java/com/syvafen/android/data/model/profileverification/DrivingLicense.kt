package com.syvafen.android.data.model.profileverification

import com.google.gson.annotations.SerializedName

/** What is sent once the driving licence is captured: its kind, country (and US state) and capture session. */
data class DrivingLicense(
    @SerializedName("variation") val variation: DocumentVariation,
    @SerializedName("country") val country: String,
    @SerializedName("state") val state: String?,
    @SerializedName("ixsafen_applicant_id") val ixsafenApplicantId: String?,
    @SerializedName("mobile_sdk_token") val mobileSdkToken: String?
)
