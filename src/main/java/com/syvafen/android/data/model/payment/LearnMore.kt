/*
 * Carries an explanation text and its link map through Gson and Parcel. The parcel holds the text,
 * then the entry count, then each key followed by its value.
 */
package com.syvafen.android.data.model.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * An explanation text whose placeholders are links: links maps each placeholder to its url
 * (SpannableUtils.buildSpanWithUrl).
 */
data class LearnMore(
    @SerializedName("text") val text: String,
    @SerializedName("links") val links: Map<String, String>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        // The count goes first so that the reader knows how many key-value pairs to take.
        parcel.writeInt(links.size)
        for ((key, value) in links) {
            parcel.writeString(key)
            parcel.writeString(value)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LearnMore> = object : Parcelable.Creator<LearnMore> {
            override fun createFromParcel(parcel: Parcel): LearnMore {
                val text = parcel.readString()!!
                // A LinkedHashMap keeps entries in the order they were written, which is the
                // source map's iteration order.
                val links = LinkedHashMap<String, String>()
                // The key is read before the value because Kotlin evaluates the index before the
                // assigned value. A null key or value fails at the !! check.
                repeat(parcel.readInt()) { links[parcel.readString()!!] = parcel.readString()!! }
                return LearnMore(text, links)
            }

            override fun newArray(size: Int): Array<LearnMore?> = arrayOfNulls(size)
        }
    }
}
