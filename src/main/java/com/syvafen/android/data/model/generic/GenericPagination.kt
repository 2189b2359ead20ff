/*
 * Carries a page header, a total count, a current page and a next page, which Gson fills from JSON
 * through the serialized names, and moves them through an Android Parcel. writeToParcel writes the
 * fields in a fixed order, and Creator.createFromParcel reads them back in that same order, so the
 * two must change together.
 */
package com.syvafen.android.data.model.generic

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class GenericPagination(
    @SerializedName("display_header") val header: String? = null,
    @SerializedName("total_count") val totalCount: Int? = null,
    @SerializedName("current_page") val currentPage: Int? = null,
    @SerializedName("next_page") val nextPage: Int? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0;
    }

    /**
     * Each Int goes out as a presence flag, followed by the value only when one is present. For
     * example, totalCount = 42 gives 1 then 42, while null gives a single 0. The header needs no
     * flag because writeString carries null itself.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(header);
        if (totalCount == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(totalCount);
        }
        if (currentPage == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(currentPage);
        }
        if (nextPage == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(nextPage);
        }
    }

    class Creator : Parcelable.Creator<GenericPagination> {
        override fun createFromParcel(source: Parcel): GenericPagination {
            val header: String? = source.readString()
            val totalCount: Int?
            if (source.readInt() == 0) {
                totalCount = null
            } else {
                totalCount = source.readInt()
            }
            val currentPage: Int?
            if (source.readInt() == 0) {
                currentPage = null
            } else {
                currentPage = source.readInt()
            }
            val nextPage: Int?
            if (source.readInt() == 0) {
                nextPage = null
            } else {
                nextPage = source.readInt()
            }
            return GenericPagination(header, totalCount, currentPage, nextPage)
        }

        override fun newArray(size: Int): Array<GenericPagination?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android framework looks up by that
         * name when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GenericPagination> = Creator()
    }
}
