/*
 * Lists the input kinds a form field can be, mapping each lower-case JSON string to a constant
 * through SerializedName. A constant is parcelled as its Kotlin name and rebuilt with valueOf.
 */
package com.syvafen.android.data.model.common.form

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class FieldType : Parcelable {
    @SerializedName("text_area")
    TEXT_AREA,

    @SerializedName("text")
    TEXT,

    @SerializedName("section")
    SECTION,

    @SerializedName("date")
    DATE,

    @SerializedName("radio")
    RADIO,

    @SerializedName("list")
    LIST,

    @SerializedName("pictures")
    PICTURES,

    @SerializedName("select")
    SELECT,

    @SerializedName("checkbox_pills")
    CHECKBOX_PILLS,

    @SerializedName("checkbox")
    CHECKBOX,

    @SerializedName("stepper")
    STEPPER,

    @SerializedName("toggle")
    TOGGLE,

    @SerializedName("slider")
    SLIDER,

    @SerializedName("slider_labeled")
    SLIDER_LABELED;

    override fun describeContents(): Int = 0

    /**
     * The encoding matches FieldSubtype's. Both enums have a LIST constant, so the name LIST alone
     * does not say which enum it belongs to; that depends on which creator reads it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(name)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FieldType> {
            // Throws IllegalArgumentException if the name matches no constant, and the !! throws
            // if the string read is null.
            override fun createFromParcel(parcel: Parcel): FieldType = valueOf(parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<FieldType>(size)
        }
    }
}
