/*
 * Lists payment method kinds and menu actions, maps each to a lowercase JSON name for Gson, and
 * parcels each by its constant name.
 */
package com.syvafen.android.domain.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class PaymentMethodType : Parcelable {
    @SerializedName("paypal")
    PAYPAL,
    @SerializedName("credit_card")
    CREDIT_CARD,
    @SerializedName("business")
    BUSINESS,
    @SerializedName("personal")
    PERSONAL,
    @SerializedName("visa")
    VISA,
    @SerializedName("mastercard")
    MASTERCARD,
    @SerializedName("action_choose")
    ACTION_CHOOSE,
    @SerializedName("action_add")
    ACTION_ADD
    ;

    override fun describeContents(): Int = 0
    /**
     * Only the name is written; createFromParcel reads it back with valueOf, which throws if the
     * string matches no constant.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(name)

    companion object CREATOR : Parcelable.Creator<PaymentMethodType> {
        override fun createFromParcel(parcel: Parcel) = PaymentMethodType.valueOf(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<PaymentMethodType>(size)
    }
}
