/*
 * Carries entered card details. Gson fills the fields from JSON, the object travels between
 * components as a Parcelable, and getStripeCardParams turns it into the Stripe CardParams input.
 */
package com.syvafen.android.data.model.payment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.stripe.android.model.CardParams

data class CardInfo(
    @SerializedName("name")
    val name: String?,

    @SerializedName("number")
    val number: String,

    @SerializedName("last4")
    val last4: String,

    @SerializedName("expMonth")
    val expMonth: Int,

    @SerializedName("expYears")
    val expYears: Int,

    @SerializedName("cvc")
    val cvc: String,

    @SerializedName("brand")
    var brand: String

) : Parcelable {

    /**
     * Passes number, expiry, cvc and name to Stripe. last4 and brand are left out, and expYears is
     * passed as expYear.
     */
    fun getStripeCardParams(): CardParams {
        return CardParams(
            number = number,
            expMonth = expMonth,
            expYear = expYears,
            cvc = cvc,
            name = name
        )
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: name (nullable), number,
     * last4, two ints for month and year, cvc, then brand. Any other string that was written as
     * null throws at its !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(number)
        out.writeString(last4)
        out.writeInt(expMonth)
        out.writeInt(expYears)
        out.writeString(cvc)
        out.writeString(brand)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardInfo> {
        override fun createFromParcel(parcel: Parcel): CardInfo {
            return CardInfo(parcel)
        }

        override fun newArray(size: Int): Array<CardInfo?> {
            return arrayOfNulls(size)
        }
    }

}
