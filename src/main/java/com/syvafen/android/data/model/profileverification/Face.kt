package com.syvafen.android.data.model.profileverification

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The face step of a profile verification: how the face is checked and the identity-capture session. */
@Parcelize
data class Face(
    @SerializedName("check_kind") val checkKind: CheckKind,
    @SerializedName("ixsafen_applicant_id") val ixsafenApplicantId: String? = null,
    @SerializedName("mobile_sdk_token") val mobileSdkToken: String? = null
) : Parcelable
