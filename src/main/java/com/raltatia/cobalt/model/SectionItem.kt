/*
 * Holds one section: optional header, footer, component items and state machine, filled by Gson
 * and parceled in a fixed order. writeToParcel writes the three strings, then the items and the
 * state machine each behind a 0/1 presence flag, and CREATOR reads them back step for step, so the
 * two must change together. Items go through writeParcelable, which writes each item's class, so
 * readParcelable can rebuild each concrete ComponentItem type.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.raltatia.cobalt.model.statemachine.ComponentStateMachine
import com.google.gson.annotations.SerializedName

data class SectionItem(
    @SerializedName("identifier") val identifier: String? = null,
    @SerializedName("header") val header: String? = null,
    @SerializedName("footer") val footer: String? = null,
    @SerializedName("items") val items: List<ComponentItem>? = null,
    @SerializedName("state_machine") val stateMachine: ComponentStateMachine? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(identifier)
        out.writeString(header)
        out.writeString(footer)
        if (items == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The count follows the flag: three items give 1, 3, then three parcelable entries,
            // while an empty list gives 1, 0 and so reads back empty rather than null.
            out.writeInt(items.size)
            for (item in items) {
                out.writeParcelable(item as Parcelable?, flags)
            }
        }
        if (stateMachine == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The state machine body is written inline with no class name, so CREATOR must call
            // ComponentStateMachine.CREATOR directly instead of readParcelable.
            stateMachine.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SectionItem> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel) = SectionItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else ArrayList<ComponentItem>().apply {
                    // The range end is read once when the loop starts, so the count is consumed
                    // before the first item.
                    for (i in 0 until parcel.readInt()) {
                        // Null entries are kept as they were written
                        (this as MutableList<ComponentItem?>).add(
                            parcel.readParcelable(
                                SectionItem::class.java
                                    .classLoader
                            )
                        )
                    }
                },
                if (parcel.readInt() == 0) null else ComponentStateMachine.CREATOR
                    .createFromParcel(parcel)
            )

            override fun newArray(size: Int) = arrayOfNulls<SectionItem>(size)
        }
    }
}
