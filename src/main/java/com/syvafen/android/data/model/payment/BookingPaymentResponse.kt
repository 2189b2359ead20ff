/*
 * Holds the redirect_to value returned for a booking payment and lets it be passed between
 * components as a Parcelable.
 */
package com.syvafen.android.data.model.payment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BookingPaymentResponse(
    @SerializedName("redirect_to")
    val redirectTo: String
) : Parcelable {

    /**
     * The !! throws NullPointerException if the parcel holds a null string, because redirectTo
     * cannot be null; writeToParcel writes that single string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(redirectTo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BookingPaymentResponse> {
        override fun createFromParcel(parcel: Parcel): BookingPaymentResponse {
            return BookingPaymentResponse(parcel)
        }

        override fun newArray(size: Int): Array<BookingPaymentResponse?> {
            return arrayOfNulls(size)
        }
    }

}
