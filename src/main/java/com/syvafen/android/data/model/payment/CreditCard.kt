/*
 * Holds a saved payment card parsed by Gson from the JSON keys in its annotations, and passes it
 * between Android components through a Parcel. A Parcel has no field names, so the Parcel
 * constructor and writeToParcel must handle the same fields in the same order. Each nullable
 * non-string field is preceded by an int flag: 1 when a value follows and 0 when it is null.
 * CREATOR is what Android calls to rebuild the card.
 */
package com.syvafen.android.data.model.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CreditCard(
    @SerializedName("brand")
    val brand: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("subtitle")
    val subtitle: String? = null,
    @SerializedName("is_expired")
    val isExpired: Boolean,
    @SerializedName("holder_name")
    val holderName: String,
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("is_default")
    var isDefault: Boolean,
    @SerializedName("source_id")
    var sourceId: String? = null,
    @SerializedName("card_funding")
    var cardFunding: String? = null,
    @SerializedName("payment_method_id")
    var paymentMethodId: String? = null,
    @SerializedName("expiration_date")
    val displayExpirationDate: String? = null,
    @SerializedName("is_business")
    var isBusiness: Boolean? = false,
    @SerializedName("gateway_region")
    var gatewayRegion: GatewayRegion? = null,
    val cardInfo: CardInfo? = null,
    var isSelected: Boolean = false,
    var isSaved: Boolean? = null
) : Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them. A null read for brand, title or
     * holderName throws. A flag of 0 yields null and reads no value after it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else GatewayRegion.valueOf(parcel.readString()!!),
        if (parcel.readInt() == 0) null else CardInfo.CREATOR.createFromParcel(parcel),
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(brand)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeInt(if (isExpired) 1 else 0)
        parcel.writeString(holderName)
        // Example: id 42 writes int 1 then long 42, while a null id writes only int 0, so the
        // reader knows whether a long follows.
        id?.let {
            parcel.writeInt(1)
            parcel.writeLong(id)
        } ?: parcel.writeInt(0)
        parcel.writeInt(if (isDefault) 1 else 0)
        parcel.writeString(sourceId)
        parcel.writeString(cardFunding)
        parcel.writeString(paymentMethodId)
        parcel.writeString(displayExpirationDate)
        // isBusiness is written as two ints, presence then value, so null, false and true stay
        // distinct as 0, then 1 0, then 1 1.
        isBusiness?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (isBusiness!!) 1 else 0)
        } ?: parcel.writeInt(0)
        gatewayRegion?.let {
            parcel.writeInt(1)
            // The region is stored by its constant name and restored with valueOf, so a name the
            // reading side does not know throws.
            parcel.writeString(gatewayRegion!!.name)
        } ?: parcel.writeInt(0)
        cardInfo?.let {
            parcel.writeInt(1)
            // CardInfo writes its own fields inline in this same parcel, so its reader must
            // consume exactly what it wrote or every later field shifts.
            cardInfo.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        parcel.writeInt(if (isSelected) 1 else 0)
        isSaved?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (isSaved!!) 1 else 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreditCard> {
        override fun createFromParcel(parcel: Parcel): CreditCard {
            return CreditCard(parcel)
        }

        override fun newArray(size: Int): Array<CreditCard?> {
            return arrayOfNulls(size)
        }
    }
}
