package com.syvafen.android.data.model.profileverification

import com.google.gson.annotations.SerializedName

/** What is sent once the identity document is captured: its type, country and capture session. */
data class IdentityDocument(
    @SerializedName("document_type") val documentType: DocumentType,
    @SerializedName("country") val country: String,
    @SerializedName("ixsafen_applicant_id") val ixsafenApplicantId: String?,
    @SerializedName("mobile_sdk_token") val mobileSdkToken: String?
)
