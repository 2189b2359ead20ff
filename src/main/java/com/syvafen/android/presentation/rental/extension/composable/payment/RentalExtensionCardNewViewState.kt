/*
 * Holds what the card screen renders: a loading flag, an optional error and an optional card-added
 * event.
 */
package com.syvafen.android.presentation.rental.extension.composable.payment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RentalExtensionCardNewViewState(
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val creditCardAddedEvent: RentalExtensionCreditCardAddedEvent? = null,
) : Parcelable
