/*
 * Holds a car-location response that Gson fills by the SerializedName keys, and lets it be passed
 * between Android components as a Parcelable. CarLocate holds one required location section and
 * two optional sections. Each nested type writes its fields in a fixed order, and its Parcel
 * constructor reads them back in that same order. Nullable non-string values are preceded by an
 * int flag, 1 when present and 0 when absent, so the reader knows whether to consume a value. A
 * Parcel carries no field names, so writer and reader must change together: one mismatch shifts
 * every later read.
 */
package com.syvafen.android.data.model.open.location

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.RestError
import com.syvafen.android.data.model.common.items.MapItem
import com.syvafen.android.data.model.generic.GenericItem
import com.google.gson.annotations.SerializedName

/**
 * Not a data class, so equals, hashCode and toString below are written by hand and cover all three
 * sections.
 */
class CarLocate(
    @SerializedName("location_section")
    val locationSection: LocationSection,
    @SerializedName("pickup_instructions_section")
    val pickupInstructionsSection: PickupInstructionsSection?,
    @SerializedName("help_section")
    val helpSection: HelpSection?
) : Parcelable {

    data class LocationSection(
        @SerializedName("title")
        val title: String?,
        @SerializedName("plate_number")
        val plateNumber: String?,
        @SerializedName("latitude")
        val latitude: Float?,
        @SerializedName("longitude")
        val longitude: Float?,
        @SerializedName("map_item")
        val mapItem: MapItem?,
        @SerializedName("address")
        val address: String?,
        @SerializedName("text")
        val text: String?,
        @SerializedName("error")
        val error: RestError?
    ) : Parcelable {

        /**
         * Strings are read without a flag because Parcel's writeString and readString carry null
         * themselves. The floats and the map item need the presence flag. The error is read with
         * readParcelable, which also restores null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readFloat() else null,
            if (parcel.readInt() != 0) parcel.readFloat() else null,
            if (parcel.readInt() != 0) MapItem.CREATOR.createFromParcel(parcel) else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(LocationSection::class.java.classLoader)
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.title)
            dest.writeString(this.plateNumber)
            // For latitude 12.5 the parcel gets 1 then 12.5. For null it gets only 0, and the
            // constructor reads 0 and skips readFloat.
            if (this.latitude != null) {
                dest.writeInt(1)
                dest.writeFloat(this.latitude)
            } else
                dest.writeInt(0)
            if (this.longitude != null) {
                dest.writeInt(1)
                dest.writeFloat(this.longitude)
            } else
                dest.writeInt(0)
            if (this.mapItem != null) {
                dest.writeInt(1)
                // Written without a class name and read back directly through MapItem.CREATOR, so
                // the bytes must match MapItem's own layout exactly.
                this.mapItem.writeToParcel(dest, 0)
            } else
                dest.writeInt(0)
            dest.writeString(this.address)
            dest.writeString(this.text)
            // writeParcelable stores the class name with the contents and handles null itself, so
            // no flag precedes it.
            dest.writeParcelable(this.error, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LocationSection> =
                object : Parcelable.Creator<LocationSection> {
                    override fun createFromParcel(`in`: Parcel): LocationSection? {
                        return LocationSection(`in`)
                    }

                    override fun newArray(size: Int): Array<LocationSection?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    data class PickupInstructionsSection(
        @SerializedName("localized_header")
        val localizedHeader: String,
        @SerializedName("pickup_instructions")
        val pickupInstructions: GenericItem
    ) : Parcelable {

        /**
         * The !! throws NullPointerException if either value comes back null. Both fields are
         * non-null, so the writer always puts a value here.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(PickupInstructionsSection::class.java.classLoader)!!
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.localizedHeader)
            dest.writeParcelable(this.pickupInstructions, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PickupInstructionsSection> =
                object : Parcelable.Creator<PickupInstructionsSection> {
                    override fun createFromParcel(`in`: Parcel): PickupInstructionsSection {
                        return PickupInstructionsSection(`in`)
                    }

                    override fun newArray(size: Int): Array<PickupInstructionsSection?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    data class HelpSection(
        @SerializedName("localized_header")
        val header: String,
        @SerializedName("articles")
        val articles: List<Article>?
    ) : Parcelable {

        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            if (parcel.readInt() != 0) {
                // Articles are written back to back after their count, without per-item markers
                var size = parcel.readInt()
                val list = ArrayList<Article>(size)
                // Counts down from the stored size. For size 2, two Articles are read in turn and
                // the loop stops at 0.
                while (size != 0) {
                    list.add(Article.CREATOR.createFromParcel(parcel))
                    size--
                }
                list
            } else null
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.header)
            // Layout is flag 1, the count, then each article. A null list writes only 0. An empty
            // list writes 1 and 0, and reads back as an empty list, not null.
            if (this.articles != null) {
                dest.writeInt(1)
                dest.writeInt(articles.size)
                this.articles.forEach { article -> article.writeToParcel(dest, 0) }
            } else
                dest.writeInt(0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<HelpSection> =
                object : Parcelable.Creator<HelpSection> {
                    override fun createFromParcel(`in`: Parcel): HelpSection {
                        return HelpSection(`in`)
                    }

                    override fun newArray(size: Int): Array<HelpSection?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        data class Article(
            @SerializedName("title")
            val title: String,
            @SerializedName("url")
            val url: String?
        ) : Parcelable {

            /**
             * Title is forced non-null with !!, while url stays nullable and may round-trip as
             * null.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()
            )

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(this.title)
                dest.writeString(this.url)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Article> = object : Parcelable.Creator<Article> {
                    override fun createFromParcel(`in`: Parcel): Article {
                        return Article(`in`)
                    }

                    override fun newArray(size: Int): Array<Article?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }

    /**
     * The location section has no flag because it is never null. The order here must match
     * writeToParcel: location, then flag and pickup section, then flag and help section.
     */
    constructor(parcel: Parcel) : this(
        LocationSection.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() != 0) PickupInstructionsSection.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) HelpSection.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nested sections get flags 0 rather than the caller's flags.
        this.locationSection.writeToParcel(dest, 0)
        if (this.pickupInstructionsSection != null) {
            dest.writeInt(1)
            this.pickupInstructionsSection.writeToParcel(dest, 0)
        } else
            dest.writeInt(0)
        if (this.helpSection != null) {
            dest.writeInt(1)
            this.helpSection.writeToParcel(dest, 0)
        } else
            dest.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all three sections by value. This relies on the nested data classes' generated
     * equals, so two parcel copies of one response compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CarLocate) return false
        if (locationSection != other.locationSection) return false
        if (pickupInstructionsSection != other.pickupInstructionsSection) return false
        return helpSection == other.helpSection
    }

    /**
     * Keeps hashCode consistent with equals. Absent sections contribute 0, and each step
     * multiplies by 31 before adding the next section's hash.
     */
    override fun hashCode(): Int {
        var result = locationSection.hashCode()
        result = 31 * result + (pickupInstructionsSection?.hashCode() ?: 0)
        result = 31 * result + (helpSection?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CarLocate(locationSection=" + locationSection + ", pickupInstructionsSection=" +
            pickupInstructionsSection + ", helpSection=" + helpSection + ")"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarLocate> = object : Parcelable.Creator<CarLocate> {
            override fun createFromParcel(`in`: Parcel): CarLocate {
                return CarLocate(`in`)
            }

            override fun newArray(size: Int): Array<CarLocate?> {
                return arrayOfNulls(size)
            }
        }
    }

}
