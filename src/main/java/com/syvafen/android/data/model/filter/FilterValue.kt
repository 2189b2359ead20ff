/*
 * Models one selectable option of a filter, which Gson reads from keys such as "label", "selected"
 * and "total_count", and carries it through a Parcel. writeToParcel stores the fields in a fixed
 * order, and the private Parcel constructor reads them back in that same order. Filter writes each
 * of its values inline this way, so this layout is also part of Filter's parcel. equals and
 * hashCode cover all six fields.
 */
package com.syvafen.android.data.model.filter

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class FilterValue(
    @SerializedName("label") val label: String,
    @SerializedName("value") val value: String,
    @SerializedName("selected") val selected: Boolean,
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("icon_url") val iconUrl: String?,
    @SerializedName("total_count") val totalCount: Long?
) : Parcelable {

    /**
     * Mirrors writeToParcel field by field. A 0 flag for totalCount yields null, and any other int
     * is followed by the long.
     */
    private constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readInt() != 0,
        source.readInt() != 0,
        source.readString(),
        if (source.readInt() == 0) null else source.readLong()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterValue) return false

        if (label != other.label) return false
        if (value != other.value) return false
        if (selected != other.selected) return false
        if (enabled != other.enabled) return false
        if (iconUrl != other.iconUrl) return false
        if (totalCount != other.totalCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + (if (selected) 1 else 0)
        result = 31 * result + (if (enabled) 1 else 0)
        // Kotlin's hashCode on a nullable receiver returns 0 for null, so a missing iconUrl adds
        // nothing before the multiply.
        result = 31 * result + (iconUrl.hashCode())
        result = 31 * result + (totalCount?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FilterValue(label=$label, value=$value, selected=$selected, enabled=$enabled, iconUrl=$iconUrl, totalCount=$totalCount)"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(label)
        writeString(value)
        // Booleans travel as ints 1 or 0, and the reader treats any non-zero int as true.
        writeInt((if (selected) 1 else 0))
        writeInt((if (enabled) 1 else 0))
        writeString(iconUrl)
        // Parcel has no null long, so a presence flag comes first. For example, totalCount 42 is
        // written as int 1 then long 42, while null is written as a single int 0, with no long
        // after it.
        if (totalCount == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(totalCount)
        }
    }

    class Creator : Parcelable.Creator<FilterValue> {
        override fun createFromParcel(source: Parcel): FilterValue {
            return FilterValue(source)
        }

        override fun newArray(size: Int): Array<FilterValue?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterValue> = Creator()
    }
}
