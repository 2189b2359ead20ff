/*
 * Holds one filter that Gson builds from JSON keys such as "identifier" and "values", and lets it
 * be passed between Android components as a Parcelable. writeToParcel writes the fields in a fixed
 * order and nests each FilterValue through that value's own writeToParcel. The private Parcel
 * constructor, reached through CREATOR, reads the fields back in the same order. equals and
 * hashCode compare all five fields, including the private type and multiple, so two filters match
 * only when every field matches.
 */
package com.syvafen.android.data.model.filter

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Filter(
    @SerializedName("identifier") val identifier: String,
    @SerializedName("type") private val type: String,
    @SerializedName("multiple") private val multiple: Boolean,
    @SerializedName("values") val values: List<FilterValue>,
    @SerializedName("header") val header: String?
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. The two leading strings are
     * asserted non-null, which matches the non-null identifier and type written first.
     */
    private constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readInt() != 0,
        ArrayList<FilterValue>().apply {
            // The count written before the items sets how many FilterValue records follow. For
            // example, 2 means two complete FilterValue layouts come before header.
            val size = source.readInt()
            repeat(size) {
                add(FilterValue.CREATOR.createFromParcel(source))
            }
        },
        source.readString()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Filter) return false

        if (identifier != other.identifier) return false
        if (type != other.type) return false
        if (multiple != other.multiple) return false
        if (values != other.values) return false
        if (header != other.header) return false

        return true
    }

    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (if (multiple) 1 else 0)
        result = 31 * result + values.hashCode()
        result = 31 * result + (header?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Filter(identifier=$identifier, type=$type, multiple=$multiple, values=$values, header=$header)"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(identifier)
        writeString(type)
        writeInt((if (multiple) 1 else 0))
        // Items are written without a class name, so the reader must know to use
        // FilterValue.CREATOR directly.
        writeInt(values.size)
        values.forEach {
            it.writeToParcel(this, flags)
        }
        writeString(header)
    }

    class Creator : Parcelable.Creator<Filter> {
        override fun createFromParcel(source: Parcel): Filter {
            return Filter(source)
        }

        override fun newArray(size: Int): Array<Filter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Filter> = Creator()
    }
}
