/*
 * Describes a business account section with a title, an optional note and the account name, filled
 * from JSON by Gson and passed between components as a Parcelable.
 */
package com.syvafen.android.data.model.payment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BusinessAccountSectionItem(
    @SerializedName("title")
    val title: String,
    @SerializedName("note")
    val note: String?,
    @SerializedName("business_account_name")
    val businessAccountName: String
) : Parcelable {
    /**
     * Reads the three strings in the order writeToParcel writes them. note may come back null,
     * while the !! on title and businessAccountName throws if either was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(note)
        parcel.writeString(businessAccountName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BusinessAccountSectionItem> {
        override fun createFromParcel(parcel: Parcel): BusinessAccountSectionItem {
            return BusinessAccountSectionItem(parcel)
        }

        override fun newArray(size: Int): Array<BusinessAccountSectionItem?> {
            return arrayOfNulls(size)
        }
    }
}
