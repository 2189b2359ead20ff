/*
 * Holds the ordered screens of an onboarding or offboarding step from the JSON key screens. It
 * parcels the list through the writeValues and readValueAs helpers, so a null list comes back
 * null.
 */
package com.syvafen.android.data.model.rental.agreement

import android.os.Parcel
import android.os.Parcelable
import com.raltatia.cobalt.model.SectionList
import com.google.gson.annotations.SerializedName

/** The onboarding or offboarding step: the screens shown one after the other. */
class Instruction(@SerializedName("screens") val screens: List<SectionList>?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValues(screens)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Instruction> = object : Parcelable.Creator<Instruction> {
            // readValueAs takes its type from the constructor parameter, and the cast is
            // unchecked.
            override fun createFromParcel(parcel: Parcel) = Instruction(parcel.readValueAs())

            override fun newArray(size: Int) = arrayOfNulls<Instruction?>(size)
        }
    }
}
