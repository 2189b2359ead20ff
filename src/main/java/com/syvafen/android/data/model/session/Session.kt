/*
 * Holds a user session as read from JSON through the SerializedName keys, and can be passed
 * between Android components as a Parcelable.
 */
package com.syvafen.android.data.model.session

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Session(
    @SerializedName("id")
    val userId: Long? = null,
    @SerializedName("api_token")
    val apiToken: String? = null,
    val uid: String? = null,
    @SerializedName("avatar_url")
    val avatarUrl: String? = null,
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("last_name")
    val lastName: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("provider")
    val provider: String? = null,
    @SerializedName("redirect_to")
    val redirectTo: String? = null,
    @SerializedName("is_legacy_us_platform_user")
    val isLegacyUSPlatformUser: Boolean = false,
    @SerializedName("has_upcoming_rental_as_driver")
    val hasUpcomingRentalAsDriver: Boolean? = false
) : Parcelable {

    /**
     * True only when neither id nor api_token arrived but uid did; uid has no SerializedName, so
     * it is read from a key named uid.
     */
    fun isNewUser() = userId == null && apiToken == null && uid != null
}
