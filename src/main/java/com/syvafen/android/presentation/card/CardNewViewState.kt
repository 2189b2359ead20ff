/*
 * Parcelable state with a loading flag, an optional error and an optional card-added event, all
 * defaulting to empty.
 */
package com.syvafen.android.presentation.card

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CardNewViewState(
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val creditCardAddedEvent: CreditCardAddedEvent? = null
) : Parcelable
