/*
 * Lists the registration steps and maps each one to its JSON string through @SerializedName. A
 * constant is parcelled as its ordinal and restored by indexing values().
 */
package com.syvafen.android.data.model.registration

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

enum class StepName : Parcelable {
    @SerializedName("greetings")
    GREETINGS,
    @SerializedName("birth_date")
    BIRTH_DATE,
    @SerializedName("address")
    ADDRESS,
    @SerializedName("phone_number")
    PHONE_NUMBER,
    @SerializedName("license_country")
    LICENCE_COUNTRY,
    @SerializedName("license_number")
    LICENCE_NUMBER,
    @SerializedName("license_issue_date")
    LICENCE_ISSUE_DATE;

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The ordinal changes if constants are inserted or reordered; ADDRESS, for example, is
        // currently 2.
        out.writeInt(ordinal)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the enum the static CREATOR field that Parcelable
     * expects.
     */
    companion object CREATOR : Parcelable.Creator<StepName> {
        /**
         * An int outside 0 to 6 throws ArrayIndexOutOfBoundsException.
         */
        override fun createFromParcel(input: Parcel): StepName = values()[input.readInt()]

        override fun newArray(size: Int): Array<StepName?> = arrayOfNulls(size)
    }
}
