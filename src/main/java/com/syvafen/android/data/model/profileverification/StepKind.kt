/*
 * Enumerates the kinds of verification steps, each with its Gson JSON name. As a Parcelable it
 * travels as its ordinal int.
 */
package com.syvafen.android.data.model.profileverification

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class StepKind : Parcelable {
    @SerializedName("greetings") GREETINGS,
    @SerializedName("document") DOCUMENT,
    @SerializedName("form") FORM,
    @SerializedName("status") STATUS,
    @SerializedName("face") FACE;

    companion object CREATOR : Parcelable.Creator<StepKind> {
        override fun createFromParcel(parcel: Parcel): StepKind {
            // Reads the ordinal that writeToParcel wrote, so FACE, written as 4, comes back as
            // FACE only while the constant order matches.
            return StepKind.values()[parcel.readInt()]
        }

        override fun newArray(size: Int): Array<StepKind?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }
}
