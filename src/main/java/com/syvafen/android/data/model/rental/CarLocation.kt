/*
 * Describes where a rented car is and how to pick it up: a required location section plus optional
 * pickup-instruction and help sections, each its own Parcelable nested type. Gson fills these from
 * the JSON keys named in the annotations. Parceling writes each section's fields in a fixed order,
 * with a 0/1 int flag before every nullable nested object or number. Each CREATOR reads that same
 * sequence back, so the writer and reader of a type must change together. Help articles go out as
 * a flag, a count and then each article in turn.
 */
package com.syvafen.android.data.model.rental

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.RestError
import com.syvafen.android.data.model.generic.GenericItem
import com.raltatia.cobalt.model.MapItem
import com.google.gson.annotations.SerializedName

data class CarLocation(
    @SerializedName("location_section") val locationSection: LocationSection,
    @SerializedName("pickup_instructions_section") val pickupInstructionsSection: PickupInstructionsSection?,
    @SerializedName("help_section") val helpSection: HelpSection?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarLocation> =
            object : Parcelable.Creator<CarLocation> {
                override fun createFromParcel(source: Parcel): CarLocation {
                    // The location section has no presence flag because it is non-null. Each
                    // optional section is read only when its preceding flag is nonzero, matching
                    // writeToParcel.
                    return CarLocation(
                        LocationSection.CREATOR.createFromParcel(source),
                        if (source.readInt() == 0) null else PickupInstructionsSection.CREATOR.createFromParcel(
                            source
                        ),
                        if (source.readInt() == 0) null else HelpSection.CREATOR.createFromParcel(
                            source
                        )
                    )
                }

                override fun newArray(size: Int): Array<CarLocation?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // Written inline through its own writeToParcel rather than writeParcelable, so no
            // class name is stored, and createFromParcel must call LocationSection.CREATOR
            // directly.
            locationSection.writeToParcel(this, flags)
            if (pickupInstructionsSection == null) {
                writeInt(0)
            } else {
                writeInt(1)
                pickupInstructionsSection.writeToParcel(out, flags)
            }
            if (helpSection == null) {
                writeInt(0)
            } else {
                writeInt(1)
                helpSection.writeToParcel(out, flags)
            }
        }
    }

    data class PickupInstructionsSection(
        @SerializedName("localized_header") val localizedHeader: String,
        @SerializedName("pickup_instructions") val pickupInstructions: GenericItem
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PickupInstructionsSection> =
                object : Parcelable.Creator<PickupInstructionsSection> {
                    override fun createFromParcel(source: Parcel): PickupInstructionsSection {
                        // Both reads are forced non-null with !!, so a parcel carrying a null
                        // header or item throws NullPointerException here.
                        return PickupInstructionsSection(
                            source.readString()!!,
                            source.readParcelable(PickupInstructionsSection::class.java.classLoader)!!
                        )
                    }

                    override fun newArray(size: Int): Array<PickupInstructionsSection?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(localizedHeader)
                // writeParcelable records the item's concrete class, which readParcelable then
                // resolves with this class's class loader.
                writeParcelable(pickupInstructions, flags)
            }
        }
    }

    /**
     * This data object represents the location section.
     */
    data class LocationSection(
        @SerializedName("title") val title: String?,
        @SerializedName("plate_number") val plateNumber: String?,
        @SerializedName("latitude") val latitude: Float?,
        @SerializedName("longitude") val longitude: Float?,
        @SerializedName("map_item") val mapItem: MapItem?,
        @SerializedName("address") val address: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("error") val error: RestError?
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LocationSection> =
                object : Parcelable.Creator<LocationSection> {
                    override fun createFromParcel(source: Parcel): LocationSection {
                        // Field order is title, plate number, flagged latitude, flagged longitude,
                        // map item, address, text and flagged error. For example, a section with
                        // only a title writes the title, a null plate string, then 0, 0, a null
                        // parcelable, two null strings and 0.
                        return LocationSection(
                            source.readString(),
                            source.readString(),
                            if (source.readInt() == 0) null else source.readFloat(),
                            if (source.readInt() == 0) null else source.readFloat(),
                            source.readParcelable(LocationSection::class.java.classLoader),
                            source.readString(),
                            source.readString(),
                            if (source.readInt() == 0) null else RestError.CREATOR.createFromParcel(
                                source
                            )
                        )
                    }

                    override fun newArray(size: Int): Array<LocationSection?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(title)
                writeString(plateNumber)
                if (latitude == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeFloat(latitude)
                }
                if (longitude == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeFloat(longitude)
                }
                // mapItem may be null. writeParcelable handles null itself, so unlike the floats
                // it needs no separate flag.
                writeParcelable(mapItem, flags)
                writeString(address)
                writeString(text)
                // RestError is written inline through its own writeToParcel, so it needs the
                // explicit flag here and a direct RestError.CREATOR call on the read side.
                if (error == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    error.writeToParcel(out, flags)
                }
            }
        }
    }

    /**
     * Holds a header and an optional list of articles; a null list and an empty list stay distinct
     * when parceled.
     */
    data class HelpSection(
        @SerializedName("localized_header") val header: String,
        @SerializedName("articles") val articles: List<Article>?
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<HelpSection> =
                object : Parcelable.Creator<HelpSection> {
                    override fun createFromParcel(source: Parcel): HelpSection {
                        // A zero flag gives a null list. Otherwise the next int is the count; for
                        // example, 2 means two Article records follow and are read in order.
                        return HelpSection(source.readString()!!,
                            if (source.readInt() == 0) null else {
                                val size = source.readInt()
                                List(size) { Article.CREATOR.createFromParcel(source) }
                            }
                        )
                    }

                    override fun newArray(size: Int): Array<HelpSection?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(header)
                // Writes 0 for a null list, or else 1, the size and each article. An empty list
                // therefore becomes 1 then 0 and is read back as an empty list, not null.
                if (articles == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(articles.size)
                    articles.forEach {
                        it.writeToParcel(out, flags)
                    }
                }
            }
        }

        /**
         * An article title with an optional link; the title must be non-null, and the reader
         * asserts this with !!.
         */
        data class Article(
            @SerializedName("title") val title: String,
            @SerializedName("url") val url: String?
        ) : Parcelable {
            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Article> =
                    object : Parcelable.Creator<Article> {
                        override fun createFromParcel(source: Parcel): Article {
                            return Article(source.readString()!!, source.readString())
                        }

                        override fun newArray(size: Int): Array<Article?> {
                            return arrayOfNulls(size)
                        }
                    }
            }

            override fun describeContents() = 0

            /**
             * The order, title then url, must match the two readString calls in Article.CREATOR.
             */
            override fun writeToParcel(out: Parcel, flags: Int) {
                with(out) {
                    writeString(title)
                    writeString(url)
                }
            }
        }
    }
}
