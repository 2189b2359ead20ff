package com.syvafen.android.data.model

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.common.Alert
import com.google.gson.annotations.SerializedName

/**
 * One error of an API answer, as a section shows it in place of its content: the error code and
 * the text for the user (and the alert the server may attach to it).
 */
data class RestError(
    @SerializedName("code") val code: String?,
    @SerializedName("localized_description") val localizedDescription: String?,
    @SerializedName("attribute") val attribute: String?,
    @SerializedName("alert") val alert: Alert? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(localizedDescription)
        parcel.writeString(attribute)
        parcel.writeParcelable(alert, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RestError> = object : Parcelable.Creator<RestError> {
            override fun createFromParcel(parcel: Parcel) =
                RestError(parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readParcelable(Alert::class.java.classLoader))

            override fun newArray(size: Int): Array<RestError?> = arrayOfNulls(size)
        }
    }
}
