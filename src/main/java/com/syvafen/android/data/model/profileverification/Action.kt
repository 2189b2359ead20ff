/*
 * Parcels a required title and an optional url as two strings, in field order.
 */
package com.syvafen.android.data.model.profileverification

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Action(
    @SerializedName("title")
    val title: String,
    @SerializedName("url")
    val url: String?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Creator reads these two strings by position, so this order must match. A null url is
        // written as a null string and comes back as null.
        out.writeString(title)
        out.writeString(url)
    }

    class Creator : Parcelable.Creator<Action> {
        override fun createFromParcel(input: Parcel): Action =
                input.run {
                    Action(
                            readString()!!,
                            readString()
                    )
                }

        override fun newArray(size: Int): Array<Action?> =
                arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Action> = Creator()
    }
}
