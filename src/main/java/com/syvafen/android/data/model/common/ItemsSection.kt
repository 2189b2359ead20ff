package com.syvafen.android.data.model.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A titled list of items (rows with a title, an icon and a link) as the server sends a section of a page. */
@Parcelize
data class ItemsSection(
    @SerializedName("title") val title: String? = null,
    @SerializedName("header") val header: String? = null,
    @SerializedName("items") val items: List<Item>? = null,
    @SerializedName("footer") val footer: String? = null
) : Parcelable
