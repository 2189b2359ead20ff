/*
 * Holds the range, step, two explicit-choice flags and currency formatting settings for an order
 * filter, and writes them to a Parcel. Each nullable Int and Boolean is written as a presence int
 * followed by its value. The Parcel constructor reads them back in the same order, so adding or
 * moving a field means changing both sides together.
 */
package com.syvafen.android.data.model.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderFilterMeta(

    @SerializedName("min_value")
    val minValue: Int?,

    @SerializedName("max_value")
    val maxValue: Int?,

    @SerializedName("step")
    val step: Int?,

    @SerializedName("only_responsive_explicit_choice")
    val onlyResponsiveExplicitChoice: Boolean?,

    @SerializedName("pickup_method_explicit_choice")
    val pickupMethodExplicitChoice: Boolean?,

    @SerializedName("currency")
    val currency: String?,

    @SerializedName("price_format_locale")
    val priceFormatLocale: String?

) : Parcelable {

    /**
     * Each readInt() == 0 check consumes the presence flag before the value. For example, a
     * minValue of 5 is read from the ints 1, 5, and a missing maxValue from the single int 0.
     */
    internal constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (minValue == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(minValue)
        }
        if (maxValue == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(maxValue)
        }
        if (step == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(step)
        }
        if (onlyResponsiveExplicitChoice == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Booleans are encoded as 1 or 0 after the flag and decoded with != 0, so any nonzero
            // int reads back as true.
            dest.writeInt(if (onlyResponsiveExplicitChoice) 1 else 0)
        }
        if (pickupMethodExplicitChoice == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (pickupMethodExplicitChoice) 1 else 0)
        }
        // Strings carry no presence flag because Parcel.writeString and readString handle null
        // themselves.
        dest.writeString(currency)
        dest.writeString(priceFormatLocale)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<OrderFilterMeta> = object : Parcelable.Creator<OrderFilterMeta> {

            override fun createFromParcel(parcel: Parcel): OrderFilterMeta {
                return OrderFilterMeta(parcel)
            }

            override fun newArray(size: Int): Array<OrderFilterMeta?> {
                return arrayOfNulls(size)
            }

        }

    }

}
