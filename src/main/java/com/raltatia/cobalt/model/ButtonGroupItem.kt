/*
 * Describes a primary and a secondary button with an optional layout orientation, parsed from JSON
 * and carried as a Parcelable. writeToParcel writes the shared component fields, then each button
 * through ButtonItem's own writeToParcel, then the orientation. CREATOR reads them back in exactly
 * that order, so the two must change together. No equals or hashCode is overridden here, so
 * instances compare by identity.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ButtonGroupItem(
    @SerializedName("type")
    override val type: ComponentItem.Type,
    @SerializedName("states")
    override val states: List<String>?,
    @SerializedName("identifier")
    override val identifier: String?,
    @SerializedName("primary_button")
    val primaryButton: ButtonItem,
    @SerializedName("secondary_button")
    val secondaryButton: ButtonItem,
    @SerializedName("orientation")
    val orientation: Orientation?
) : ComponentItem, Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type.name)
        out.writeStringList(states)
        out.writeString(identifier)
        // The buttons are written inline rather than with writeParcelable, so no class name
        // precedes them, and CREATOR must read them with ButtonItem.CREATOR directly, primary
        // first.
        primaryButton.writeToParcel(out, flags)
        secondaryButton.writeToParcel(out, flags)
        // A 0 or 1 flag marks whether an orientation name follows, and the reader checks this flag
        // before it tries to read a string.
        if (orientation == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(orientation.name)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ButtonGroupItem> {
            override fun createFromParcel(parcel: Parcel): ButtonGroupItem {
                return ButtonGroupItem(
                    ComponentItem.Type.valueOf(parcel.readString()!!),
                    parcel.createStringArrayList(),
                    parcel.readString(),
                    ButtonItem.CREATOR.createFromParcel(parcel),
                    ButtonItem.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() != 0) {
                        ButtonGroupItem.Orientation.valueOf(parcel.readString()!!)
                    } else {
                        null
                    }
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<ButtonGroupItem?>(size)
        }
    }

    enum class Orientation {
        /**
         * Gson maps the lowercase JSON values onto these constants, while the parcel stores the
         * constant name, such as VERTICAL.
         */
        @SerializedName("vertical") VERTICAL,
        @SerializedName("horizontal") HORIZONTAL
    }
}
