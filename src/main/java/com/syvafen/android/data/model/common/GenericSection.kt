/*
 * An open, Parcelable section with an identifier, header, footer and an optional list of
 * GenericItem. The list is parceled as a presence flag, then a count, then each item through
 * writeParcelable, and the constructor reads them back in that order.
 */
package com.syvafen.android.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.common.items.GenericItem
import com.google.gson.annotations.SerializedName

open class GenericSection (
        @SerializedName("identifier") val identifier: String?,
        @SerializedName("header") val header: String?,
        @SerializedName("footer") val footer: String?,
        @SerializedName("items") val items: List<GenericItem>?
) : Parcelable {
	constructor(parcel: Parcel) : this(
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			if (parcel.readInt() == 0) null else ArrayList<GenericItem?>().apply { repeat(parcel.readInt()) { add(parcel.readParcelable<GenericItem>(GenericSection::class.java.classLoader)) } } as List<GenericItem>
	)

	

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(identifier)
		parcel.writeString(header)
		parcel.writeString(footer)
		if(items == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(items.size)
			// writeParcelable records each item's class name so that readParcelable can pick the
			// matching creator.
			items.forEach { parcel.writeParcelable(it, flags) }
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<GenericSection> {
		override fun createFromParcel(parcel: Parcel): GenericSection {
			return GenericSection(parcel)
		}

		override fun newArray(size: Int): Array<GenericSection?> {
			return arrayOfNulls(size)
		}
	}
}
