package com.syvafen.android.presentation.rental.extension.composable.picker

import android.os.Parcel
import android.os.Parcelable

import java.time.Duration

/**
 * The picker's footer button: hidden until the rental's dates are loaded, enabled only for a valid
 * change, labelled with the change in duration when there is one.
 *
 * Parcelled inline by RentalExtensionPickerViewState (no class header): the write order here is
 * the read order of CREATOR.
 */
data class PickerViewFooterButtonState(
    val isVisible: Boolean = false,
    val isEnabled: Boolean = false,
    val deltaDuration: Duration? = null,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(if (isVisible) 1 else 0)
        writeInt(if (isEnabled) 1 else 0)
        writeSerializable(deltaDuration)
    }

    class Creator : Parcelable.Creator<PickerViewFooterButtonState> {
        override fun createFromParcel(source: Parcel) = source.run {
            PickerViewFooterButtonState(
                isVisible = readInt() != 0,
                isEnabled = readInt() != 0,
                deltaDuration = readSerializable() as Duration?,
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<PickerViewFooterButtonState>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickerViewFooterButtonState> = Creator()
    }
}
