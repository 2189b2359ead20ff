/*
 * Holds everything the payment-methods screen draws as one value and lets it cross Android parcel
 * boundaries. writeToParcel writes each field in declaration order. The private parcel
 * constructor, reached through CREATOR.createFromParcel, reads them back in exactly that order.
 * Any added or reordered field needs a matching write and read at the same position, or every
 * later value is read from the wrong offset.
 */
package com.syvafen.android.domain.payment

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.payment.CreditCard

/**
 * Every parameter has a default, so PaymentMethodsViewState() gives a closed, non-loading state
 * with no cards, methods or errors. New states can be derived with copy(), though
 * paymentMethodSelected is a var and can also be changed in place.
 */
data class PaymentMethodsViewState(
        val title: String? = null,
        val note: String? = null,
        val showTopBar : Boolean = false,
        val enableAddCreditCard: Boolean = false,
        val isOpen: Boolean = false,
        val cardsList: List<CreditCard>? = mutableListOf(),
        val paymentMethods : ArrayList<PaymentMethodType> = ArrayList(),
        var paymentMethodSelected: PaymentMethodType? = null,
        val hasPersonalCards : Boolean = false,
        val isBusinessTrip : Boolean = false,
        val businessAccountName: String? = null,
        val businessCard: CreditCard? = null,

        val isLoading: Boolean = false,

        val isEditMode: Boolean = false,
        val showDeleteCardAlert: Boolean = false,

        val error: Throwable? = null,
        val errorAlert: Throwable? = null,
        val isProgressButtonLoading: Boolean = false,
        val isBusinessPaymentMethodEnabled: Boolean = false
        ) : Parcelable {

    // Nullable parcelables are preceded by a presence flag, lists by their size.
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt().let { if (it == 0) null else parcel.readInt().let { size -> ArrayList<CreditCard>(size).apply { repeat(size) { add(CreditCard.CREATOR.createFromParcel(parcel)) } } } },
            parcel.readInt().let { size -> ArrayList<PaymentMethodType>(size).apply { repeat(size) { add(PaymentMethodType.CREATOR.createFromParcel(parcel)) } } },
            parcel.readInt().let { if (it == 0) null else PaymentMethodType.CREATOR.createFromParcel(parcel) },
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readInt().let { if (it == 0) null else CreditCard.CREATOR.createFromParcel(parcel) },
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readSerializable() as Throwable?,
            parcel.readSerializable() as Throwable?,
            parcel.readInt() != 0,
            parcel.readInt() != 0
            ){}

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(title)
            writeString(note)
            // Booleans travel as Int 1 or 0, and the reader treats any nonzero value as true.
            writeInt((if (showTopBar) 1 else 0))
            writeInt((if (enableAddCreditCard) 1 else 0))
            writeInt((if (isOpen) 1 else 0))
            // A null list writes only 0. A list of two cards writes 1, then 2, then both cards,
            // matching the reader's flag-then-size sequence.
            cardsList.let { if (it == null) writeInt(0) else { writeInt(1); writeInt(it.size); it.forEach { it.writeToParcel(this, flags) } } }
            // paymentMethods is non-null, so only its size is written, with no presence flag; an
            // empty list writes just 0.
            writeInt(paymentMethods.size);
            paymentMethods.forEach { it.writeToParcel(this, flags) }
            paymentMethodSelected.let { if (it == null) writeInt(0) else { writeInt(1); it.writeToParcel(this, flags) } }
            writeInt((if (hasPersonalCards) 1 else 0))
            writeInt((if (isBusinessTrip) 1 else 0))
            // writeString stores null itself, so this string needs no separate flag.
            writeString(businessAccountName)
            businessCard.let { if (it == null) writeInt(0) else { writeInt(1); it.writeToParcel(this, flags) } }
            writeInt((if (isLoading) 1 else 0))
            writeInt((if (isEditMode) 1 else 0))
            writeInt((if (showDeleteCardAlert) 1 else 0))
            // Both throwables go through Java serialization, so anything they reference must be
            // serializable for the write to succeed.
            writeSerializable(error)
            writeSerializable(errorAlert)
            writeInt((if (isProgressButtonLoading) 1 else 0))
            // This is the last value written and must stay the constructor's last argument.
            writeInt((if (isBusinessPaymentMethodEnabled) 1 else 0))
        }
    }

    /**
     * The companion is named CREATOR so the parcel framework finds it as the static creator for
     * this type.
     */
    companion object CREATOR : Parcelable.Creator<PaymentMethodsViewState> {
        override fun createFromParcel(parcel: Parcel): PaymentMethodsViewState {
            return PaymentMethodsViewState(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, which the framework fills when
         * unparcelling arrays.
         */
        override fun newArray(size: Int): Array<PaymentMethodsViewState?> {
            return arrayOfNulls(size)
        }
    }
}
