/*
 * Wraps one optional Experiment under the JSON key "experiment" so that it can cross a Parcel.
 */
package com.syvafen.android.data.model.experiment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PatchExperiment(

    @SerializedName("experiment")
    val experiment: Experiment?

) : Parcelable {

    companion object CREATOR : Parcelable.Creator<PatchExperiment> {
        override fun createFromParcel(parcel: Parcel): PatchExperiment {
            // A leading int of 0 means there is no experiment; any other value means the
            // Experiment fields follow inline, with no class name in front of them.
            return PatchExperiment(
                if (parcel.readInt() == 0) null else Experiment.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<PatchExperiment?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Writes 0 for null, or writes 1 and then the experiment's own fields, to match
        // createFromParcel.
        if (experiment == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            experiment.writeToParcel(out, flags)
        }
    }
}
