/*
 * Carries order metadata that Gson reads from snake_case JSON keys and that can be passed between
 * Android components as a Parcelable. Each nullable number or flag is written as a presence marker
 * followed by its value. createFromParcel reads the fields back in exactly the same order, so the
 * two methods must change together.
 */
package com.syvafen.android.data.model.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderMeta(
    @SerializedName("unavailable_picks_count")
    private val unavailablePicksCount: Int?,
    @SerializedName("order_country")
    val orderCountry: String?,
    @SerializedName("is_order_valid")
    private val isOrderValid: Boolean?,
    @SerializedName("order_id")
    val orderId: Long?,
    @SerializedName("recommended_picks_count")
    val recommendedPicksCount: Int?,
    @SerializedName("bad_proba_levels")
    val badProbaLevels: List<String>?,
    @SerializedName("detail_text_html")
    val detailTextHtml: String?
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            // A leading 0 means null and 1 means a value follows; without the marker the reader
            // could not tell a missing count from a real one.
            if (unavailablePicksCount == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(unavailablePicksCount)
            }

            writeString(orderCountry)

            if (isOrderValid == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The Boolean is stored as an int, 1 for true and 0 for false; reading it back
                // treats any nonzero value as true.
                writeInt(if (isOrderValid) 1 else 0)
            }

            if (orderId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(orderId)
            }

            if (recommendedPicksCount == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(recommendedPicksCount)
            }

            // No marker is written here because writeStringList encodes a null list itself, and
            // createStringArrayList returns null for it on the reading side.
            writeStringList(badProbaLevels)
            writeString(detailTextHtml)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<OrderMeta> {

        /**
         * Each readInt marker is consumed before its value, mirroring writeToParcel; e.g. a parcel
         * starting with 1, 5 yields unavailablePicksCount = 5, while a leading 0 yields null and
         * reads nothing more for that field.
         */
        override fun createFromParcel(parcel: Parcel) = OrderMeta(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.createStringArrayList(),
            parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<OrderMeta>(size)
    }
}
