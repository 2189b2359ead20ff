/*
 * Carries one nullable String through a view's saved-instance state, alongside the parent view's
 * own state. writeToParcel writes the parent state first, then a marker byte, then the string only
 * when one is present. Both Parcel constructors read the data back in that same order. CREATOR
 * picks between them depending on whether a ClassLoader is supplied.
 */
package com.syvafen.android.presentation.common.fields

import android.os.Parcel
import android.os.Parcelable
import androidx.customview.view.AbsSavedState

/**
 * Default implementation of ViewSavedState for simple String formatted field views
 */
class StringFieldViewSavedState : AbsSavedState {

    var value: String? = null
        private set

    constructor(source: Parcelable, value: String?) : super(source) {
        this.value = value
    }

    constructor(parcel: Parcel, loader: ClassLoader) : super(parcel, loader) {
        // Marker 0 means a string follows and 1 means null, so a null value takes one byte and no
        // string is read.
        value = if (parcel.readByte().toInt() == 0) {
            parcel.readString()
        } else {
            null
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        value = if (parcel.readByte().toInt() == 0) {
            parcel.readString()
        } else {
            null
        }
    }

    /**
     * The order here must match the reading constructors exactly, or the marker and the string are
     * read from the wrong positions.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        if (value == null) {
            out.writeByte(1)
        } else {
            out.writeByte(0)
            out.writeString(value)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Parcelable machinery
         * looks for it.
         */
        @field:JvmField
        val CREATOR: Parcelable.Creator<StringFieldViewSavedState> =
                object : Parcelable.ClassLoaderCreator<StringFieldViewSavedState> {
                    override fun createFromParcel(parcel: Parcel): StringFieldViewSavedState {
                        return StringFieldViewSavedState(parcel)
                    }

                    override fun createFromParcel(parcel: Parcel, loader: ClassLoader): StringFieldViewSavedState {
                        return StringFieldViewSavedState(parcel, loader)
                    }

                    override fun newArray(size: Int): Array<StringFieldViewSavedState?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
