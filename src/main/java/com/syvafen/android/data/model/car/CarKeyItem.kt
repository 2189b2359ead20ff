package com.syvafen.android.data.model.car

import android.os.Parcelable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * One car of the owner's keys page. carTokenState is not sent: it tells whether the car's key
 * (token) is on the phone, and the keys screen redraws a row when it changes. Every parameter has a
 * default so that Gson builds items through the no-argument constructor, which sets up that state.
 */
@Parcelize
data class CarKeyItem(
    @SerializedName("car_id") val carId: Long = 0L,
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("photo_url") val photoUrl: String? = null,
    @SerializedName("plate_number") val plateNumber: String? = null,
    @SerializedName("lock_immobilizer") val lockImmobilizer: Boolean = false,
    /** The server's word that the car's key has expired and must be fetched again. */
    @SerializedName("expired_token") val expiredToken: Boolean = false
) : Parcelable {

    @IgnoredOnParcel
    @delegate:Transient
    var carTokenState: CarTokenState by mutableStateOf(CarTokenState.PENDING)

    enum class CarTokenState {
        PENDING,
        SUCCESS,
        ERROR
    }
}
