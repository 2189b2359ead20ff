/*
 * Holds the command lists for the on_show and on_close events, filled by Gson and parceled as two
 * lists of Command parcelables. Each list is written as a 0/1 presence flag, then its size, then
 * each command with its class name. CREATOR reads both lists back in that same order, using the
 * class loader of SectionListEvents to resolve each command class.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.raltatia.cobalt.model.command.Command
import com.google.gson.annotations.SerializedName

data class SectionListEvents(
    @SerializedName("on_show") val onShow: List<Command<*>>?,
    @SerializedName("on_close") val onClose: List<Command<*>>?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (onShow == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // A null list writes only 0, while an empty list writes 1, 0, so CREATOR can tell the
            // two apart and onShow comes back null or empty just as it was.
            out.writeInt(onShow.size)
            for (item in onShow) {
                out.writeParcelable(item, flags)
            }
        }
        if (onClose == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(onClose.size)
            for (item in onClose) {
                out.writeParcelable(item, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SectionListEvents> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel) = SectionListEvents(
                if (parcel.readInt() == 0) null else ArrayList<Command<*>>().apply {
                    // The count is read once when the range is built, before any command is read
                    // from the parcel.
                    for (i in 0 until parcel.readInt()) {
                        (this as MutableList<Command<*>?>).add(
                            parcel.readParcelable(
                                SectionListEvents::class.java
                                    .classLoader
                            )
                        )
                    }
                },
                if (parcel.readInt() == 0) null else ArrayList<Command<*>>().apply {
                    for (i in 0 until parcel.readInt()) {
                        (this as MutableList<Command<*>?>).add(
                            parcel.readParcelable(
                                SectionListEvents::class.java
                                    .classLoader
                            )
                        )
                    }
                }
            )

            override fun newArray(size: Int) = arrayOfNulls<SectionListEvents>(size)
        }
    }
}
