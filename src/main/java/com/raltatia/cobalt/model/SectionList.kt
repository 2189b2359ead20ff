/*
 * Holds a titled list of sections with a title image URL, a sticky footer section, a redirect
 * string, show and close events, a data payload and string metadata, filled by Gson by the
 * serialized names. writeToParcel puts every nullable field behind a 0/1 presence flag in one
 * fixed order, and CREATOR reads them back in that order. Nested SectionItem, SectionListEvents
 * and DataType values are written inline through their own writeToParcel and read through their
 * CREATOR, with no class name in the stream. Because the class is open, copy, equals and hashCode
 * are written by hand over one shared list of values.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.common.DataType
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class SectionList(
    @SerializedName("title") val title: String? = null,
    @SerializedName("title_image_url") val titleImageUrl: String? = null,
    @SerializedName("sections") val sections: List<SectionItem>? = null,
    @SerializedName("sticky_footer_section") val stickyFooterSection: SectionItem? = null,
    @SerializedName("redirect_to") val redirectTo: String? = null,
    @SerializedName("events") val events: SectionListEvents? = null,
    @SerializedName("data") val data: DataType? = null,
    @SerializedName("meta") val meta: Map<String, String>? = null
) : Parcelable, Serializable {

    override fun describeContents(): Int = 0

    // Open (CarTokenSectionList extends it), so no longer a data class: its copy and value equality are kept here.
    fun copy(
        title: String? = this.title, titleImageUrl: String? = this.titleImageUrl, sections: List<SectionItem>? = this.sections,
        stickyFooterSection: SectionItem? = this.stickyFooterSection, redirectTo: String? = this.redirectTo,
        events: SectionListEvents? = this.events, data: DataType? = this.data, meta: Map<String, String>? = this.meta
    ) = SectionList(title, titleImageUrl, sections, stickyFooterSection, redirectTo, events, data, meta)

    /**
     * This is the single field order used by equals and hashCode, so a new constructor property
     * must be added here to take part in both.
     */
    private fun values() = listOf(title, titleImageUrl, sections, stickyFooterSection, redirectTo, events, data, meta)

    /**
     * The javaClass check stops a subclass instance from equaling a base SectionList that has the
     * same values, which keeps equals symmetric.
     */
    override fun equals(other: Any?) = other is SectionList && other.javaClass == javaClass && other.values() == values()

    override fun hashCode() = values().hashCode()

    /**
     * Only title, sections and redirectTo are printed; the other fields never show up in logs.
     */
    override fun toString() = "SectionList(title=$title, sections=$sections, redirectTo=$redirectTo)"

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(titleImageUrl)
        if (sections == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Sections are written inline: two sections give 1, 2, then each section's own fields,
            // and CREATOR reads them with SectionItem.CREATOR in a loop of the same shape.
            out.writeInt(sections.size)
            for (item in sections) {
                item.writeToParcel(out, flags)
            }
        }
        if (stickyFooterSection == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            stickyFooterSection.writeToParcel(out, flags)
        }
        out.writeString(redirectTo)
        if (events == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            events.writeToParcel(out, flags)
        }
        if (data == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            data.writeToParcel(out, flags)
        }
        if (meta == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Each entry is written as key then value; the reader fills a LinkedHashMap, so the
            // entries come back in the order this loop wrote them.
            out.writeInt(meta.size)
            for (entry: Map.Entry<String, String> in meta) {
                out.writeString(entry.key)
                out.writeString(entry.value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SectionList> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel) = SectionList(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else ArrayList<SectionItem>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(SectionItem.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else SectionItem.CREATOR
                    .createFromParcel(parcel),
                parcel.readString(),
                if (parcel.readInt() == 0) null else SectionListEvents.CREATOR
                    .createFromParcel(parcel),
                if (parcel.readInt() == 0) null else DataType.CREATOR
                    .createFromParcel(parcel),
                if (parcel.readInt() == 0) null else LinkedHashMap<String, String>().apply {
                    for (i in 0 until parcel.readInt()) {
                        // Null keys and values are kept as they were written
                        (this as MutableMap<String?, String?>).put(parcel.readString(), parcel.readString())
                    }
                }
            )

            override fun newArray(size: Int) = arrayOfNulls<SectionList>(size)
        }
    }
}
