package com.syvafen.android.data.model.mess

import com.google.gson.annotations.SerializedName

/** One uploaded picture as a form sends it: the file's name and where the upload put it. */
data class PictureUploadBody(
    @SerializedName("filename") val filename: String?,
    @SerializedName("remote_url") val remoteUrl: String?
)
