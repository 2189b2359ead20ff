/*
 * Holds an experiment record that Gson fills from JSON keys and that can cross a Parcel.
 * writeToParcel and createFromParcel must keep the same order: value, then name, then a 0/1
 * presence int followed by id when set, then a 0/1 int followed by the Slot's fields written
 * inline.
 */
package com.syvafen.android.data.model.experiment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Experiment(

    @SerializedName("value")
    var value: String,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("id")
    val id: Long? = null,

    @SerializedName("slot")
    val slot: Slot? = null

) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Experiment> {
        override fun createFromParcel(parcel: Parcel): Experiment {
            // value is read with !!, so a parcel holding a null string in that place throws; id
            // and slot are read only when their preceding flag int is nonzero.
            return Experiment(
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else Slot.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Experiment?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(value)
        out.writeString(name)
        if (id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(id)
        }
        if (slot == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            slot.writeToParcel(out, flags)
        }
    }
}
