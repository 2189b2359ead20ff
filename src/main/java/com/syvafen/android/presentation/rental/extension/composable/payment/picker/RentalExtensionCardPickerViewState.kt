/*
 * Holds a card picker's loading flag, an optional error and an optional list of credit cards, and
 * writes them into a Parcel by hand so the state can be saved and restored. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order: the flag, the error, a
 * presence marker for the list, then the list's size and each card.
 */
package com.syvafen.android.presentation.rental.extension.composable.payment.picker

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.payment.CreditCard

data class RentalExtensionCardPickerViewState(
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val creditCards: List<CreditCard>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isLoading) 1 else 0)
        dest.writeSerializable(error)
        // A leading 0 or 1 marks whether the list exists, so null and an empty list stay distinct:
        // null writes only 0, while an empty list writes 1 and then size 0.
        if (creditCards == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(creditCards.size)
            creditCards.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }

    class Creator : Parcelable.Creator<RentalExtensionCardPickerViewState> {
        override fun createFromParcel(parcel: Parcel): RentalExtensionCardPickerViewState {
            // Each read consumes the next value in the parcel, so the argument order here must
            // mirror writeToParcel exactly.
            return RentalExtensionCardPickerViewState(
                isLoading = parcel.readInt() != 0,
                error = parcel.readSerializable() as Throwable?,
                creditCards = if (parcel.readInt() == 0) {
                    null
                } else {
                    val count = parcel.readInt()
                    // Reads count cards back in turn with the card's own creator, matching the
                    // forEach in writeToParcel.
                    List(count) { CreditCard.CREATOR.createFromParcel(parcel) }
                }
            )
        }

        override fun newArray(size: Int): Array<RentalExtensionCardPickerViewState?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RentalExtensionCardPickerViewState> = Creator()
    }
}
