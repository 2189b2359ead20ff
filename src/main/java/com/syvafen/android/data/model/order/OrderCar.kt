/*
 * OrderCar holds a car as Gson reads it from JSON through the SerializedName keys, and carries it
 * between Android components through hand-written Parcelable code. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order, because a parcel
 * holds only raw values and no field names. Each nullable object or Boolean is preceded by an int
 * flag, where 0 means null and 1 means a value follows. Banner, Poi and Stats use the same scheme
 * and are written inline by the outer writer, while photos go through writeParcelable. Equality
 * and hashing look at id alone.
 */
package com.syvafen.android.data.model.order

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.BannerIcon
import com.syvafen.android.data.model.car.CarPhotos
import com.syvafen.android.data.model.search.CarPriceInfo
import com.raltatia.cobalt.IconNameJsonAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class OrderCar(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,
    @SerializedName("is_newbie") val isNewbie: Boolean?,
    @SerializedName("instant_bookable") val isInstantBookable: Boolean?,
    @SerializedName("is_picked") val isPicked: Boolean?,
    @SerializedName("is_open") val isOpen: Boolean?,
    @SerializedName("display_localization") val displayLocalization: String?,
    @SerializedName("display_specs") val displaySpecs: String?,
    @SerializedName("display_price") val displayPrice: String?,
    @SerializedName("display_price_details") val displayPriceDetails: String?,
    @SerializedName("display_badge") val displayBadge: String?,
    @SerializedName("price_info") val carPriceInfo: CarPriceInfo?,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("display_banner") val displayBanner: Banner?,
    @SerializedName("proba_warning") val showProbaWarning: Boolean?,
    @SerializedName("proba_level") val probaLevel: String?,
    @SerializedName("stats") val stats: Stats?,
    @SerializedName("poi") val poi: Poi?,
    @SerializedName("photos") val photos: List<CarPhotos>?
) : Parcelable {

    /**
     * Returns null both when photos is null and when the list is empty.
     */
    val mainPhoto: CarPhotos?
        get() = photos?.firstOrNull()

    /**
     * Only an explicit true counts, so a null isOpen and a false isOpen both give false.
     */
    val isConnect: Boolean
        get() = isOpen == true

    // Two cars are the same when their ids match, whatever the other fields hold.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is OrderCar && id == other.id
    }

    /**
     * Hashing only id keeps hashCode consistent with equals. In a set, two cars with id 42 but
     * different prices count as one entry.
     */
    override fun hashCode(): Int = id.hashCode()

    data class Banner(
        @SerializedName("text") val text: String?,
        @SerializedName("icon") val icon: BannerIcon?,
        // The banner text's colour, as Color.parseColor reads it (the older picks list's cards).
        @SerializedName("text_color") val textColor: String? = null
    ) : Parcelable {
        override fun describeContents() = 0

        // Writes text, then a presence flag, then the icon's enum name only when the icon is
        // present, then textColor. createFromParcel reads back in this same order.
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(text)
            out.writeInt(if (icon == null) 0 else 1)
            if (icon != null) {
                out.writeString(icon.name)
            }
            out.writeString(textColor)
        }

        // The companion is named CREATOR, which lets the outer reader call Banner.createFromParcel
        // directly after it has consumed its own presence flag.
        companion object CREATOR : Parcelable.Creator<Banner> {
            override fun createFromParcel(parcel: Parcel): Banner = Banner(
                text = parcel.readString(),
                icon = if (parcel.readInt() == 0) null else BannerIcon.valueOf(parcel.readString()!!),
                textColor = parcel.readString()
            )

            override fun newArray(size: Int): Array<Banner?> = arrayOfNulls(size)
        }
    }

    data class Poi(
        @SerializedName("name") val name: String,
        @JsonAdapter(IconNameJsonAdapter::class) @SerializedName("icon_name") val iconResId: Int,
        @SerializedName("type_label") val typeLabel: String
    ) : Parcelable {
        override fun describeContents() = 0

        /**
         * Writes name, iconResId and typeLabel with no presence flags. The reader applies !! to
         * both strings, so a null name or typeLabel written here would throw when the parcel is
         * read.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(name)
            // This is the int that Gson produced through IconNameJsonAdapter from the JSON
            // icon_name, and it is written as is.
            out.writeInt(iconResId)
            out.writeString(typeLabel)
        }

        companion object CREATOR : Parcelable.Creator<Poi> {
            override fun createFromParcel(parcel: Parcel): Poi = Poi(
                name = parcel.readString()!!,
                iconResId = parcel.readInt(),
                typeLabel = parcel.readString()!!
            )

            override fun newArray(size: Int): Array<Poi?> = arrayOfNulls(size)
        }
    }

    data class Stats(
        @SerializedName("ratings_average") val ratingsAverage: Float,
        @SerializedName("ratings_count") val ratingCount: Int,
        @SerializedName("ended_rentals_count") val endedRentalsCount: Int
    ) : Parcelable {
        override fun describeContents() = 0

        /**
         * Every field here is a non-null primitive, so the record always has the same fixed
         * layout: float, int, int.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeFloat(ratingsAverage)
            out.writeInt(ratingCount)
            out.writeInt(endedRentalsCount)
        }

        companion object CREATOR : Parcelable.Creator<Stats> {
            override fun createFromParcel(parcel: Parcel): Stats = Stats(
                ratingsAverage = parcel.readFloat(),
                ratingCount = parcel.readInt(),
                endedRentalsCount = parcel.readInt()
            )

            override fun newArray(size: Int): Array<Stats?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(title)
        // A nullable Boolean takes one or two ints. For example, true writes 1 then 1, false
        // writes 1 then 0, and null writes only 0.
        out.writeInt(if (isNewbie == null) 0 else 1)
        if (isNewbie != null) {
            out.writeInt(if (isNewbie) 1 else 0)
        }
        out.writeInt(if (isInstantBookable == null) 0 else 1)
        if (isInstantBookable != null) {
            out.writeInt(if (isInstantBookable) 1 else 0)
        }
        out.writeInt(if (isPicked == null) 0 else 1)
        if (isPicked != null) {
            out.writeInt(if (isPicked) 1 else 0)
        }
        out.writeInt(if (isOpen == null) 0 else 1)
        if (isOpen != null) {
            out.writeInt(if (isOpen) 1 else 0)
        }
        out.writeString(displayLocalization)
        out.writeString(displaySpecs)
        out.writeString(displayPrice)
        out.writeString(displayPriceDetails)
        out.writeString(displayBadge)
        // Nested objects are written inline with no class name. The reader must therefore check
        // the flag and then call the matching creator itself.
        out.writeInt(if (carPriceInfo == null) 0 else 1)
        carPriceInfo?.writeToParcel(out, flags)
        out.writeDouble(latitude)
        out.writeDouble(longitude)
        out.writeInt(if (displayBanner == null) 0 else 1)
        displayBanner?.writeToParcel(out, flags)
        out.writeInt(if (showProbaWarning == null) 0 else 1)
        if (showProbaWarning != null) {
            out.writeInt(if (showProbaWarning) 1 else 0)
        }
        out.writeString(probaLevel)
        out.writeInt(if (stats == null) 0 else 1)
        stats?.writeToParcel(out, flags)
        out.writeInt(if (poi == null) 0 else 1)
        poi?.writeToParcel(out, flags)
        // The layout is a presence flag, then the list size, then each photo through
        // writeParcelable. Unlike the inline objects, writeParcelable also records each element's
        // class.
        out.writeInt(if (photos == null) 0 else 1)
        if (photos != null) {
            out.writeInt(photos.size)
            photos.forEach { out.writeParcelable(it, flags) }
        }
    }

    companion object CREATOR : Parcelable.Creator<OrderCar> {
        /**
         * Kotlin evaluates named arguments in the order they are written at the call site. That
         * order here mirrors writeToParcel exactly, so moving an argument line without moving its
         * write would shift every later read.
         */
        override fun createFromParcel(parcel: Parcel): OrderCar = OrderCar(
            id = parcel.readLong(),
            title = parcel.readString()!!,
            isNewbie = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            isInstantBookable = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            isPicked = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            isOpen = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            displayLocalization = parcel.readString(),
            displaySpecs = parcel.readString(),
            displayPrice = parcel.readString(),
            displayPriceDetails = parcel.readString(),
            displayBadge = parcel.readString(),
            carPriceInfo = if (parcel.readInt() == 0) null else CarPriceInfo.CREATOR.createFromParcel(parcel),
            latitude = parcel.readDouble(),
            longitude = parcel.readDouble(),
            displayBanner = if (parcel.readInt() == 0) null else Banner.createFromParcel(parcel),
            showProbaWarning = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            probaLevel = parcel.readString(),
            stats = if (parcel.readInt() == 0) null else Stats.createFromParcel(parcel),
            poi = if (parcel.readInt() == 0) null else Poi.createFromParcel(parcel),
            photos = if (parcel.readInt() == 0) null else parcel.readInt().let { len ->
                @Suppress("UNCHECKED_CAST")
                (List(len) { parcel.readParcelable<CarPhotos>(OrderCar::class.java.classLoader) } as List<CarPhotos>)
            }
        )

        /**
         * Returns an array of the requested size with every slot set to null, as
         * Parcelable.Creator expects.
         */
        override fun newArray(size: Int): Array<OrderCar?> = arrayOfNulls(size)
    }
}
