/*
 * Enumerates the named verification steps, each with its Gson JSON name. The parcel form is just
 * the ordinal, decoded by indexing values().
 */
package com.syvafen.android.data.model.profileverification

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class StepName : Parcelable {
    @SerializedName("greetings") GREETINGS,
    @SerializedName("license") LICENSE,
    @SerializedName("id_document") ID_DOCUMENT,
    @SerializedName("face") FACE,
    @SerializedName("profile") PROFILE,
    @SerializedName("questions") QUESTIONS,
    @SerializedName("additional_docs") ADDITIONAL_DOCS;

    companion object CREATOR : Parcelable.Creator<StepName> {
        override fun createFromParcel(parcel: Parcel): StepName {
            // ADDITIONAL_DOCS is written as 6 and restored as values()[6]. Any value above 6 or
            // below 0 throws ArrayIndexOutOfBoundsException.
            return StepName.values()[parcel.readInt()]
        }

        override fun newArray(size: Int): Array<StepName?> {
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
