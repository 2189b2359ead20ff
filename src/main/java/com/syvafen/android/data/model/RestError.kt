package com.syvafen.android.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One error of an API answer, as a section shows it in place of its content: the error code and
 * the text for the user.
 */
data class RestError(
    @SerializedName("code") val code: String?,
    @SerializedName("localized_description") val localizedDescription: String?,
    @SerializedName("attribute") val attribute: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(localizedDescription)
        parcel.writeString(attribute)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RestError> = object : Parcelable.Creator<RestError> {
            override fun createFromParcel(parcel: Parcel) =
                RestError(parcel.readString(), parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<RestError?> = arrayOfNulls(size)
        }
    }
}
