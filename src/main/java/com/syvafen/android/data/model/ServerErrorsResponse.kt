/*
 * Carries a nullable list of exceptions decoded from an "errors" field and moves it across an
 * Android Parcel. The constructor reads exactly what writeToParcel writes, and CREATOR connects
 * the two for the framework.
 */
package com.syvafen.android.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ServerErrorsResponse(
    @SerializedName("errors")
    val errors: List<Exception>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        // A leading 0 marks a null list, otherwise the size and the serialized items follow
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            ArrayList<Exception>(size).apply {
                for (i in 0 until size) {
                    // Items come back through Java serialization and are cast to Exception, so
                    // they must have been written by writeToParcel below.
                    add(parcel.readSerializable() as Exception)
                }
            }
        }) {
    }

    /**
     * Writes a presence flag, then the size, then each item; this order must stay identical to the
     * read order in the constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val errors = errors
        if (errors == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(errors.size)
            for (error in errors) {
                parcel.writeSerializable(error)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a static field named CREATOR, which a companion object
     * named CREATOR supplies.
     */
    companion object CREATOR : Parcelable.Creator<ServerErrorsResponse> {
        override fun createFromParcel(parcel: Parcel): ServerErrorsResponse {
            return ServerErrorsResponse(parcel)
        }

        override fun newArray(size: Int): Array<ServerErrorsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
