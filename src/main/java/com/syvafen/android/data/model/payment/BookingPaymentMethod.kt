/*
 * Holds the id of the chosen credit card for a booking payment, read from JSON as credit_card_id
 * and passed between Android components as a Parcelable.
 */
package com.syvafen.android.data.model.payment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BookingPaymentMethod(
    @SerializedName("credit_card_id")
    private val creditCardId: Long
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readLong()
    )

    /**
     * Writes only the id as a long, which the Parcel constructor reads back with readLong.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(creditCardId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BookingPaymentMethod> {
        override fun createFromParcel(parcel: Parcel): BookingPaymentMethod {
            return BookingPaymentMethod(parcel)
        }

        override fun newArray(size: Int): Array<BookingPaymentMethod?> {
            return arrayOfNulls(size)
        }
    }

}
