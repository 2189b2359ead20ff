/*
 * Data-free command that, when executed, tells the CobaltBrowsable to finish.
 */
package com.raltatia.cobalt.model.command

import android.os.Parcel
import android.os.Parcelable
import com.raltatia.cobalt.model.CobaltBrowsable

class CloseCobaltCommand(): CobaltCommand {
    override fun execute(cobaltBrowsable: CobaltBrowsable) {
        cobaltBrowsable.finish()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The class has no fields, yet one int is written; createFromParcel reads and discards it,
        // so both sides must change together or later parcel reads shift.
        out.writeInt(1)
    }

    private val type: CobaltCommandType = CobaltCommandType.CLOSE

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CloseCobaltCommand> = Creator()
    }

    class Creator : Parcelable.Creator<CloseCobaltCommand> {
        override fun createFromParcel(parcel: Parcel): CloseCobaltCommand {
            // Consumes the int written by writeToParcel to keep the parcel position aligned.
            parcel.readInt()
            return CloseCobaltCommand()
        }

        override fun newArray(size: Int): Array<CloseCobaltCommand?> = arrayOfNulls(size)
    }
}
