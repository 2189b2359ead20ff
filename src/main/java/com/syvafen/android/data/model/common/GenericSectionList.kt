/*
 * A titled page of sections with optional data, a sticky footer section and a redirect target,
 * mapped from JSON through Gson keys. Parceling writes the title, a flagged and counted list of
 * sections, a flagged inline DataType, the footer as a self-describing parcelable, and then
 * redirectTo. The constructor reads in the same order, so both must change together.
 */
package com.syvafen.android.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GenericSectionList(
        @SerializedName("title") val title: String?,
        @SerializedName("sections") val sections: List<GenericSection>?,
        @SerializedName("data") val data: DataType?,
        @SerializedName("sticky_footer_section") val stickyFooterSection: GenericSection?,
        @SerializedName("redirect_to") val redirectTo: String?
) : Parcelable, Serializable {
	constructor(parcel: Parcel) : this(
			parcel.readString(),
			if (parcel.readInt() == 0) null else ArrayList<GenericSection?>().apply { repeat(parcel.readInt()) { add(parcel.readParcelable(GenericSectionList::class.java.classLoader)) } } as List<GenericSection>,
			if(parcel.readInt() == 0) null else DataType(parcel),
			parcel.readParcelable(GenericSectionList::class.java.classLoader),
			parcel.readString()
	)

	

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(title)
		if(sections == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(sections.size)
			sections.forEach { parcel.writeParcelable(it, flags) }
		}
		if(data == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			data.writeToParcel(parcel, 0)
		}
		parcel.writeParcelable(stickyFooterSection, flags)
		parcel.writeString(redirectTo)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<GenericSectionList> {
		override fun createFromParcel(parcel: Parcel): GenericSectionList {
			return GenericSectionList(parcel)
		}

		override fun newArray(size: Int): Array<GenericSectionList?> {
			return arrayOfNulls(size)
		}
	}
}
