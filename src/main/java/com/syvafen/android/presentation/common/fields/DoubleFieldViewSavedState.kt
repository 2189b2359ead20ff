/*
 * Keeps a field view's optional Double across view state saving. writeToParcel first lets
 * AbsSavedState write the parent's state, then adds the marker and, only for a non-null value, the
 * double. The parcel constructor reads the same three parts back in the same order. CREATOR passes
 * along the class loader when Android supplies one, and null otherwise.
 */
package com.syvafen.android.presentation.common.fields

import android.os.Parcel
import android.os.Parcelable
import androidx.customview.view.AbsSavedState

/**
 * Saved view state of a field view holding an optional Double, written like
 * [StringFieldViewSavedState]: a marker byte (0: a value follows, 1: null), then the value.
 */
class DoubleFieldViewSavedState : AbsSavedState {

    var value: Double? = null
        private set

    constructor(source: Parcelable, value: Double?) : super(source) {
        this.value = value
    }

    constructor(parcel: Parcel, loader: ClassLoader?) : super(parcel, loader) {
        // By this point super has already read the parent's state. The marker has to be read
        // before the double, because reading them in a different order than writeToParcel wrote
        // them would misread both.
        value = if (parcel.readByte().toInt() == 0) parcel.readDouble() else null
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        val current = value
        if (current == null) {
            out.writeByte(1)
        } else {
            out.writeByte(0)
            out.writeDouble(current)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DoubleFieldViewSavedState> =
                object : Parcelable.ClassLoaderCreator<DoubleFieldViewSavedState> {
                    override fun createFromParcel(parcel: Parcel): DoubleFieldViewSavedState =
                            DoubleFieldViewSavedState(parcel, null)

                    override fun createFromParcel(parcel: Parcel, loader: ClassLoader): DoubleFieldViewSavedState =
                            DoubleFieldViewSavedState(parcel, loader)

                    override fun newArray(size: Int): Array<DoubleFieldViewSavedState?> = arrayOfNulls(size)
                }
    }
}
