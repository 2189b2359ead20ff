package com.syvafen.android.data.model.rental.agreement

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The agreement of a rental with a connected car: the rental it is for, where it stands
 * ([state]: check-in, check-out, completed) and the steps of its check-in and check-out as the
 * server sends them and the screens fill them in.
 */
@Parcelize
data class Agreement(
    @SerializedName("rental_id") val rentalId: Long,
    @SerializedName("state") var state: State,
    @SerializedName("rental") val rental: Rental,
    @SerializedName("checkin") var checkin: Checkin?,
    @SerializedName("checkout") var checkout: Checkout?
) : Parcelable
