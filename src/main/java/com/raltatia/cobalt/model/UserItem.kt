/*
 * Holds a user row that Gson reads from JSON and @Parcelize makes Parcelable. Every field is
 * nullable with a null default, so a sparse payload still builds through the no-argument
 * constructor.
 */
package com.raltatia.cobalt.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A user: avatar, public name, pro label and ratings. */
@Parcelize
data class UserItem(
    @SerializedName("type") override val type: ComponentItem.Type = ComponentItem.Type.USER,
    @SerializedName("identifier") override val identifier: String? = null,
    @SerializedName("states") override val states: List<String>? = null,
    @SerializedName("id") val id: Long? = null,
    @SerializedName("public_name") val publicName: String? = null,
    @SerializedName("is_pro") val isPro: Boolean? = null,
    @SerializedName("avatar") val avatar: Avatar? = null,
    @SerializedName("ratings") val ratings: Ratings? = null,
) : ComponentItem {
    /**
     * Holds the avatar object nested under the avatar key. Its thumb_url may be absent, which
     * leaves thumbUrl null.
     */
    @Parcelize
    data class Avatar(
        @SerializedName("thumb_url") val thumbUrl: String? = null,
    ) : Parcelable
}
