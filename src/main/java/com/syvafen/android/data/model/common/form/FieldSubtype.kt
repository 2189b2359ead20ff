/*
 * Lists the subtypes a form field can carry, mapping each lower-case JSON string to a constant
 * through SerializedName. A constant is parcelled as its Kotlin name and rebuilt with valueOf.
 */
package com.syvafen.android.data.model.common.form

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class FieldSubtype: Parcelable {
    @SerializedName("fixed")
    FIXED,

    @SerializedName("variable")
    VARIABLE,

    @SerializedName("radio_pills")
    RADIO_PILLS,

    @SerializedName("detailed_radio")
    DETAILED_RADIO,

    @SerializedName("email")
    EMAIL,

    @SerializedName("list")
    LIST,

    @SerializedName("toggle_radio")
    TOGGLE_RADIO,

    @SerializedName("price_stepper")
    PRICE_STEPPER,

    @SerializedName("big_stepper")
    BIG_STEPPER,

    @SerializedName("detailed_stepper")
    DETAILED_STEPPER;

    override fun describeContents(): Int = 0

    /**
     * The parcel holds the Kotlin identifier, such as DETAILED_RADIO, not the JSON string
     * detailed_radio.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(name)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FieldSubtype> {
            // valueOf throws IllegalArgumentException for a name with no matching constant, and
            // the !! throws if the string read is null.
            override fun createFromParcel(parcel: Parcel): FieldSubtype = valueOf(parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<FieldSubtype>(size)
        }
    }
}
