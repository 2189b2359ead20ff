package com.syvafen.android.data.model.rental.bluetooth

import android.os.Parcelable
import android.util.Base64
import com.syvafen.android.data.model.rental.CarProvider
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * Only constructor properties are parcelled; the decoded arrays below are decoded from them on
 * access.
 */
@Parcelize
data class CarToken(
    @SerializedName("token_id")
    val tokenId: Long,
    @SerializedName("status")
    val status: String?,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("token")
    val token: String?,
    @SerializedName("session_key")
    val sessionKey: String?,
    @SerializedName("provider_extra_data")
    val providerExtraData: String?,
    @SerializedName("valid_until")
    val expirationDate: Date?,
    @SerializedName("provider_name")
    val provider: CarProvider?
) : Parcelable {

    /**
     * Decoded on each access, with no field, so a token Gson builds without the constructor
     * decodes too.
     */
    val tokenAsByteArray: ByteArray get() = Base64.decode(token, Base64.DEFAULT)
    /**
     * Same decoding; an invalid Base64 session key throws here, not at parsing.
     */
    val sessionKeyAsByteArray: ByteArray get() = Base64.decode(sessionKey, Base64.DEFAULT)

    /**
     * Returns
     * null if there is no expiration date provided
     * else true or false
     */
    fun isExpired(): Boolean? = expirationDate?.before(Date())

    companion object
}
