/*
 * Holds a verification status screen made of a big header, a list of sections and a sticky footer,
 * which Gson fills from JSON. Parcelling writes the header, the section count, each section and
 * then the footer in that order. The creator reads them back in the same order, so both sides must
 * change together.
 */
package com.syvafen.android.data.model.profileverification

import android.os.Parcel
import android.os.Parcelable
import com.raltatia.cobalt.model.BigHeaderItem
import com.raltatia.cobalt.model.SectionItem
import com.google.gson.annotations.SerializedName

data class Status(
        @SerializedName("header") val header: BigHeaderItem,
        @SerializedName("sections") val sections: List<SectionItem>,
        @SerializedName("sticky_footer_section") val footer: SectionItem

) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(header, flags)
        // The count tells the reader how many sections follow, so two sections are written as 2
        // followed by two parcelables.
        out.writeInt(sections.size)
        sections.forEach { out.writeParcelable(it, flags) }
        out.writeParcelable(footer, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Status> {
            override fun createFromParcel(parcel: Parcel): Status {
                // The !! throws NullPointerException if the header was written as null.
                val header: BigHeaderItem = parcel.readParcelable<BigHeaderItem>(Status::class.java.classLoader)!!
                val sectionCount = parcel.readInt()
                // Sections are kept exactly as read, without checking each element for null
                val sections = mutableListOf<SectionItem?>()
                for (i in 0 until sectionCount) {
                    sections.add(parcel.readParcelable(Status::class.java.classLoader))
                }
                val footer: SectionItem = parcel.readParcelable<SectionItem>(Status::class.java.classLoader)!!
                return Status(header, sections as List<SectionItem>, footer)
            }

            override fun newArray(size: Int): Array<Status?> {
                return arrayOfNulls(size)
            }
        }
    }
}
