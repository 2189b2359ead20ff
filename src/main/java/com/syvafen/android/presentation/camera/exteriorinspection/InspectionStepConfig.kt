/*
 * Carries the photo file for one inspection step along with optional string and drawable resource
 * ids, and writes them to a Parcel by hand. writeToParcel writes the file as a Serializable, then
 * writes each optional id as a flag int with the value after it. Creator reads the values back in
 * exactly the same order, so the two sides must change together. CREATOR exposes the Creator under
 * the static name that Android's Parcelable lookup expects.
 */
package com.syvafen.android.presentation.camera.exteriorinspection

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import java.io.File

data class InspectionStepConfig(
    val file: File,
    @StringRes val angleResId: Int? = null,
    @DrawableRes val overlayResId: Int? = null,
    @DrawableRes val exampleResId: Int? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(file)
        // A null id is written as a single 0, and a present id as 1 followed by the value. For
        // example, overlayResId = 42 becomes the ints 1, 42.
        if (angleResId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(angleResId)
        }
        if (overlayResId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(overlayResId)
        }
        if (exampleResId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(exampleResId)
        }
    }

    class Creator : Parcelable.Creator<InspectionStepConfig> {
        override fun createFromParcel(parcel: Parcel): InspectionStepConfig {
            // Named arguments are evaluated in the order written here, which matches the write
            // order. Each flag read decides whether a second int is consumed for that id.
            return InspectionStepConfig(
                file = parcel.readSerializable() as File,
                angleResId = if (parcel.readInt() == 0) null else parcel.readInt(),
                overlayResId = if (parcel.readInt() == 0) null else parcel.readInt(),
                exampleResId = if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<InspectionStepConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InspectionStepConfig> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }
}
