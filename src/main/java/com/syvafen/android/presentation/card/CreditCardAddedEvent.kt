/*
 * Parcelable pair of a credit card and a flag telling whether it can be saved.
 */
package com.syvafen.android.presentation.card

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import com.syvafen.android.data.model.payment.CreditCard

@Parcelize
data class CreditCardAddedEvent(
    val canSaveCreditCard: Boolean,
    val creditCard: CreditCard
) : Parcelable
