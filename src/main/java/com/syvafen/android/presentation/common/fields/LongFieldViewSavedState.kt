/*
 * Keeps a field view's optional Long across view state saving. writeToParcel first writes the
 * parent state through AbsSavedState, then the marker, and then the long only when one is held.
 * The parcel constructor mirrors that order exactly. CREATOR forwards the class loader it is
 * given, or null when there is none.
 */
package com.syvafen.android.presentation.common.fields

import android.os.Parcel
import android.os.Parcelable
import androidx.customview.view.AbsSavedState

/**
 * Saved view state of a field view holding an optional Long, written like
 * [StringFieldViewSavedState]: a marker byte (0: a value follows, 1: null), then the value.
 */
class LongFieldViewSavedState : AbsSavedState {

    var value: Long? = null
        private set

    constructor(source: Parcelable, value: Long?) : super(source) {
        this.value = value
    }

    constructor(parcel: Parcel, loader: ClassLoader?) : super(parcel, loader) {
        // Runs after super has read the parent's state. The marker decides whether a long follows,
        // so these reads must keep the order used by writeToParcel.
        value = if (parcel.readByte().toInt() == 0) parcel.readLong() else null
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        val current = value
        if (current == null) {
            out.writeByte(1)
        } else {
            out.writeByte(0)
            out.writeLong(current)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LongFieldViewSavedState> =
                object : Parcelable.ClassLoaderCreator<LongFieldViewSavedState> {
                    override fun createFromParcel(parcel: Parcel): LongFieldViewSavedState =
                            LongFieldViewSavedState(parcel, null)

                    override fun createFromParcel(parcel: Parcel, loader: ClassLoader): LongFieldViewSavedState =
                            LongFieldViewSavedState(parcel, loader)

                    override fun newArray(size: Int): Array<LongFieldViewSavedState?> = arrayOfNulls(size)
                }
    }
}
