/*
 * Holds a slideshow that Gson reads from JSON and @Parcelize makes Parcelable. If photos is
 * absent, it stays null instead of becoming an empty list.
 */
package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** Photos shown one at a time. */
@Parcelize
data class SlideShowItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.SLIDESHOW,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("photos") val photos: List<Photo>? = null,
) : ComponentItem {
    /**
     * One photo, with two thumbnail urls read from JSON. Either url may be null.
     */
    @Parcelize
    data class Photo(
        @SerializedName("thumb_url") val thumbUrl: String? = null,
        @SerializedName("thumb_large_url") val thumbLargeUrl: String? = null,
    ) : Parcelable
}
