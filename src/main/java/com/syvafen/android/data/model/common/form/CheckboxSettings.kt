package com.syvafen.android.data.model.common.form

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A checkbox whose label has an information link. */
@Parcelize
data class CheckboxSettings(
    @SerializedName("url") val url: String? = null
) : Settings()
