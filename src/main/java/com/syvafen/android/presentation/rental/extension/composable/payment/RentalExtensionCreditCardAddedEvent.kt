/*
 * Pairs a newly added card with whether it may be saved, as passed to onCreditCardAdded.
 */
package com.syvafen.android.presentation.rental.extension.composable.payment

import android.os.Parcelable
import com.syvafen.android.data.model.payment.CreditCard
import kotlinx.parcelize.Parcelize

@Parcelize
data class RentalExtensionCreditCardAddedEvent(
    val canSaveCreditCard: Boolean,
    val creditCard: CreditCard
) : Parcelable
