package com.syvafen.android.data.model.profileverification

import com.google.gson.annotations.SerializedName

/** How the face step of a profile verification is captured: a selfie, a video or a motion check. */
enum class CheckKind {
    @SerializedName("photo") PHOTO,
    @SerializedName("video") VIDEO,
    @SerializedName("motion") MOTION
}
