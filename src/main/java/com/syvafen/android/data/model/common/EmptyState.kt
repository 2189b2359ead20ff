package com.syvafen.android.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * What a list shows when it has no rows, as the API words it: a description and an optional
 * action (title and url).
 */
data class EmptyState(
    @SerializedName("description") val description: String?,
    @SerializedName("action") val action: AlertAction?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeParcelable(action, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EmptyState> = object : Parcelable.Creator<EmptyState> {
            override fun createFromParcel(parcel: Parcel) = EmptyState(
                parcel.readString(),
                parcel.readParcelable(AlertAction::class.java.classLoader)
            )

            override fun newArray(size: Int): Array<EmptyState?> = arrayOfNulls(size)
        }
    }
}
