/*
 * Carries a list of payment method strings and a list of credit cards read from JSON by Gson, and
 * passes them through a Parcel. writeToParcel writes each list as a count followed by its
 * elements. Creator.createFromParcel reads that same layout back in the same order, so the two
 * methods must always change together.
 */
package com.syvafen.android.data.model.payment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PaymentMethodsSection(
    @SerializedName("payment_methods")
    val paymentMethods: ArrayList<String>,

    @SerializedName("items")
    val items: ArrayList<CreditCard>) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count comes first so the reader knows how many strings follow; an empty list writes
        // only 0.
        out.writeInt(paymentMethods.size)
        for (p in paymentMethods) {
            out.writeString(p)
        }
        out.writeInt(items.size)
        for (m in items) {
            // Each card writes itself straight into the parcel with flags 0. The reader passes the
            // same parcel to CreditCard.CREATOR, so nothing may be written between cards.
            m.writeToParcel(out, 0)
        }
    }

    class Creator : Parcelable.Creator<PaymentMethodsSection> {
        override fun createFromParcel(input: Parcel): PaymentMethodsSection = input.run {
            val methodsCount = readInt()
            var paymentMethods = ArrayList<String>(methodsCount)
            // Counting down only sets how many times the loop runs: a count of 3 gives 3, 2, 1.
            // The strings are still added in parcel order, and a count of 0 adds none.
            for (i in methodsCount downTo 1) {
                // The !! holds because the writer only stores elements of a non-null String list.
                paymentMethods.add(input.readString()!!)
            }

            val itemsCount = readInt()
            var items = ArrayList<CreditCard>(itemsCount)
            for (i in itemsCount downTo 1) {
                items.add(CreditCard.CREATOR.createFromParcel(input))
            }
            PaymentMethodsSection(paymentMethods, items)
        }

        override fun newArray(size: Int): Array<PaymentMethodsSection?> =
            arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentMethodsSection> = Creator()
    }
}
