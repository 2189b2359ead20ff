/*
 * Wraps one list response, with pagination, rows of GenericItem, filters, meta and an empty state,
 * which Gson fills and Android components pass around as a Parcelable. Every field is nullable and
 * is written as a 0 or 1 presence flag followed by its content, and each list also writes its size
 * before its elements. Creator.createFromParcel reads the same flags, sizes and nested objects in
 * the same order. The nested types' own parcel layouts are embedded inline, so a change on either
 * side needs the matching change on the other.
 */
package com.syvafen.android.data.model.generic

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.car.Meta
import com.syvafen.android.data.model.common.EmptyState
import com.syvafen.android.data.model.filter.Filter
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class GenericResponse(
    @SerializedName("pagination") val pagination: GenericPagination?,
    @SerializedName("rows") val rows: List<GenericItem>?,
    @SerializedName("filters") val filters: List<Filter>?,
    @SerializedName("meta") val meta: Meta?,
    @SerializedName("empty_state") val emptyState: EmptyState?
) : Parcelable {

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (pagination == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            // Nested objects are written with no class name, so the reader must call the matching
            // CREATOR directly rather than readParcelable.
            pagination.writeToParcel(dest, flags);
        }
        if (rows == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(rows.size);
            for (generic: GenericItem? in rows) {
                // Rows go through writeParcelable, which records each element's class so that
                // readParcelable can rebuild it. The filters below are written bare and read back
                // through Filter.CREATOR.
                dest.writeParcelable(generic, flags);
            }
        }
        if (filters == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(filters.size);
            for (filter: Filter in filters) {
                filter.writeToParcel(dest, flags);
            }
        }
        if (meta == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            meta.writeToParcel(dest, flags);
        }
        if (emptyState == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            emptyState.writeToParcel(dest, flags);
        }
    }

    class Creator : Parcelable.Creator<GenericResponse> {
        override fun createFromParcel(source: Parcel): GenericResponse {
            val pagination: GenericPagination?
            if (source.readInt() == 0) {
                pagination = null;
            } else {
                pagination = GenericPagination.CREATOR.createFromParcel(source);
            }
            val rows: ArrayList<GenericItem?>?
            if (source.readInt() == 0) {
                rows = null;
            } else {
                // The stored size drives the loop, so a size of 3 reads exactly three parcelables.
                // This class's loader resolves their recorded class names.
                val rowsLength: Int = source.readInt();
                rows = ArrayList<GenericItem?>(rowsLength);
                for (i in 0 until rowsLength) {
                    rows.add(source.readParcelable(
                        GenericResponse::class.java.classLoader
                    ));
                }
            }
            val filters: ArrayList<Filter>?
            if (source.readInt() == 0) {
                filters = null;
            } else {
                val filtersLength: Int = source.readInt();
                filters = ArrayList<Filter>(filtersLength);
                for (i in 0 until filtersLength) {
                    filters.add(Filter.CREATOR.createFromParcel(source));
                }
            }
            val meta: Meta?
            if (source.readInt() == 0) {
                meta = null;
            } else {
                meta = Meta.CREATOR.createFromParcel(source);
            }
            val emptyState: EmptyState?
            if (source.readInt() == 0) {
                emptyState = null;
            } else {
                emptyState = EmptyState.CREATOR.createFromParcel(source);
            }
            // The cast is unchecked because generics are erased at runtime, and the list is handed
            // over as is, with no check of its elements for null.
            @Suppress("UNCHECKED_CAST")
            return GenericResponse(pagination, rows as List<GenericItem>?, filters, meta, emptyState);
        }

        override fun newArray(size: Int): Array<GenericResponse?> {
            return arrayOfNulls(size);
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GenericResponse> = GenericResponse.Creator();
    }
}
