/*
 * Wraps an Alert in a command that, when executed, builds a dialog from that alert with the
 * CobaltBrowsable's context and shows it. Parceling is handed entirely to Alert: writeToParcel
 * writes only the alert, and Creator rebuilds it through Alert.CREATOR. Equality and hashing also
 * depend on the alert alone.
 */
package com.raltatia.cobalt.model.command

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.common.Alert
import com.raltatia.cobalt.model.CobaltBrowsable
import com.raltatia.cobalt.presentation.view.AlertDialogBuilder
import com.google.gson.annotations.SerializedName

class AlertCobaltCommand(
    @SerializedName(value = "alert")
    private val alert: Alert
) : CobaltCommand {
    override fun execute(cobaltBrowsable: CobaltBrowsable) {
        AlertDialogBuilder.getAlertDialog(alert, cobaltBrowsable.requireContext()).show()
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlertCobaltCommand) return false
        if (alert != other.alert) return false
        return true
    }

    override fun hashCode(): Int {
        return alert.hashCode()
    }

    override fun toString(): String {
        return "AlertCobaltCommand(alert=$alert)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Nothing but the alert is written, so the parcel layout is exactly Alert's and must stay
        // in step with Alert.CREATOR in createFromParcel below.
        alert.writeToParcel(out, flags)
    }

    /**
     * Fixed for this class and matches the ALERT entry in CobaltCommandType.
     */
    private val type: CobaltCommandType = CobaltCommandType.ALERT

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlertCobaltCommand> = Creator()
    }

    class Creator : Parcelable.Creator<AlertCobaltCommand> {
        override fun createFromParcel(parcel: Parcel): AlertCobaltCommand =
            AlertCobaltCommand(
                alert = Alert.CREATOR.createFromParcel(parcel)
            )

        override fun newArray(size: Int): Array<AlertCobaltCommand?> = arrayOfNulls(size)
    }
}
