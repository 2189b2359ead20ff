/*
 * Describes one registration step, made of a name, kind, greetings, progress, form and forwarding
 * data, parsed by Gson and passed through a Parcel. Each nullable field is written as a 1 or 0
 * presence flag, followed by its contents only when the flag is 1. Required fields are written
 * directly. Creator reads everything back in exactly this order.
 */
package com.syvafen.android.data.model.registration

import android.os.Parcel
import android.os.Parcelable

import com.syvafen.android.data.model.common.form.Form
import com.syvafen.android.data.model.profileverification.Greetings
import com.syvafen.android.data.model.profileverification.StepKind
import com.google.gson.annotations.SerializedName

data class Registration(
    @SerializedName("step_name")
    val stepName: StepName?,
    @SerializedName("step_kind")
    private val stepKind: StepKind,
    @SerializedName("greetings")
    val greetings: Greetings?,
    @SerializedName("progress_value")
    val progressValue: Float,
    @SerializedName("form")
    val form: Form?,
    @SerializedName("forwarding_data")
    val forwardingData: ForwardingData) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A present name writes 1 and then the name; a null name writes 0 alone. The reader checks
        // readInt() != 0 before it reads a string.
        if (stepName != null) {
            out.writeInt(1)
            // The enum is stored by its constant name and read back with valueOf. This path
            // therefore depends on names, not on the ordinal that StepName's own writeToParcel
            // uses.
            out.writeString(stepName.name)
        } else {
            out.writeInt(0)
        }
        // stepKind is non-null, so it is written with no presence flag, even though it is private.
        out.writeString(stepKind.name)
        if (greetings != null) {
            out.writeInt(1)
            greetings.writeToParcel(out, 0)
        } else {
            out.writeInt(0)
        }
        out.writeFloat(progressValue)
        if (form != null) {
            out.writeInt(1)
            form.writeToParcel(out, 0)
        } else {
            out.writeInt(0)
        }
        // forwardingData is required, so it is written last with no flag.
        forwardingData.writeToParcel(out, 0)
    }

    class Creator : Parcelable.Creator<Registration> {
        override fun createFromParcel(input: Parcel): Registration =
                input.run {
                    // Kotlin evaluates arguments left to right, and that is what makes each
                    // readInt flag come before its value. Reordering these arguments would put the
                    // reads out of step with the parcel.
                    Registration(
                            if (readInt() != 0) StepName.valueOf(readString()!!) else null,
                            StepKind.valueOf(readString()!!),
                            if (readInt() != 0) Greetings.CREATOR.createFromParcel(input) else null,
                            readFloat(),
                            if (readInt() != 0) Form.CREATOR.createFromParcel(input) else null,
                            ForwardingData.CREATOR.createFromParcel(input)
                    )
                }


        override fun newArray(size: Int): Array<Registration?> =
                arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Registration> = Creator()
    }
}
