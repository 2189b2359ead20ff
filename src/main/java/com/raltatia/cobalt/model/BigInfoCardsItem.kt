/*
 * Holds a component made of a list of big info cards. It is read from JSON by the Gson field names
 * and passed between Android components as a Parcelable. equals, hashCode and toString cover all
 * four properties by value. writeToParcel and CREATOR must keep the same field order: type name,
 * identifier, states, card count, then each card.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class BigInfoCardsItem(
    @SerializedName("type")
    override val type: ComponentItem.Type,
    @SerializedName("identifier")
    override val identifier: String?,
    @SerializedName("states")
    override val states: List<String>?,
    @SerializedName("big_info_cards")
    val items: List<BigInfoCardItem>
) : Parcelable, ComponentItem {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BigInfoCardsItem) return false

        if (type != other.type) return false
        if (identifier != other.identifier) return false
        if (states != other.states) return false
        if (items != other.items) return false

        return true
    }

    /**
     * Folds each property's hash in with the multiply-by-31 step and uses 0 for a null identifier
     * or states, so items that are equal under equals get the same hash.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (identifier?.hashCode() ?: 0)
        result = 31 * result + (states?.hashCode() ?: 0)
        result = 31 * result + items.hashCode()
        return result
    }

    override fun toString(): String {
        return "BigInfoCardsItem(type=$type, identifier=$identifier, states=$states, items=$items)"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The enum is stored by its constant name, and createFromParcel turns it back with
        // valueOf, which throws if the name read is not a current Type constant.
        out.writeString(type.name)
        out.writeString(identifier)
        out.writeStringList(states)
        out.writeInt(items.size)
        items.forEach { out.writeParcelable(it, flags) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BigInfoCardsItem> {
            override fun createFromParcel(source: Parcel): BigInfoCardsItem {
                val type = ComponentItem.Type.valueOf(source.readString()!!)
                val identifier = source.readString()
                val states = source.createStringArrayList()
                // Items are written as a count followed by each parcelable
                val size = source.readInt()
                val items = ArrayList<BigInfoCardItem>(size)
                var index = 0
                // Reads exactly size cards; a count of 0 leaves the list empty, and the loop
                // depends on the count written by writeToParcel matching the parcelables that
                // follow it.
                while (index != size) {
                    // This class's loader is passed so the card class can be resolved, and a null
                    // card read from the parcel throws through the !! assertion.
                    items.add(source.readParcelable<BigInfoCardItem>(BigInfoCardsItem::class.java.classLoader)!!)
                    index++
                }
                return BigInfoCardsItem(type, identifier, states, items)
            }

            override fun newArray(size: Int) = arrayOfNulls<BigInfoCardsItem>(size)
        }
    }
}
