/*
 * Carries one camera step's output file and three optional resource ids between Android components
 * as a Parcelable. The parcel holds the file as a Serializable, then one presence flag and an
 * optional value for each id. createFromParcel reads them back in the same order, so both methods
 * must change together.
 */
package com.syvafen.android.presentation.camera.exteriorinspection

import android.os.Parcel
import android.os.Parcelable
import java.io.File

class ExteriorInspectionStepConfig(
    val file: File,
    val angleResId: Int?,
    val overlayResId: Int?,
    val exampleResId: Int?,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(file)
        // Each nullable id is written as a flag, 0 for null or 1 followed by the value: angleResId
        // = 7 writes 1 then 7, and null writes only 0.
        if (angleResId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(angleResId)
        }
        if (overlayResId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(overlayResId)
        }
        if (exampleResId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(exampleResId)
        }
    }

    companion object CREATOR : Parcelable.Creator<ExteriorInspectionStepConfig> {
        override fun createFromParcel(parcel: Parcel): ExteriorInspectionStepConfig {
            // Arguments are evaluated left to right, so each flag read comes before its value
            // read. The order file, angle, overlay, example must match writeToParcel.
            return ExteriorInspectionStepConfig(
                parcel.readSerializable() as File,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<ExteriorInspectionStepConfig?> {
            return arrayOfNulls(size)
        }
    }
}
