/*
 * Holds an error payload read from JSON with Gson. It implements Parcelable by hand rather than
 * through @Parcelize: writeToParcel writes the three strings, and CREATOR reads them back in the
 * same order.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * An error the server sent in place of a component's data, e.g. a car location that could not be
 * refreshed.
 */
data class RestError(
    @SerializedName("code") val code: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("localized_description") val localizedDescription: String = "",
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Writes code, message, localizedDescription in this order. createFromParcel reads them
     * positionally, so reordering either side swaps the fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(code)
        out.writeString(message)
        out.writeString(localizedDescription)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RestError> {
            // readString can return null, so a null third string falls back to "" to keep
            // localizedDescription non-null.
            override fun createFromParcel(parcel: Parcel) = RestError(
                parcel.readString(),
                parcel.readString(),
                parcel.readString() ?: "",
            )

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int) = arrayOfNulls<RestError>(size)
        }
    }
}
