package com.syvafen.android.presentation.rental.extension.composable.preview

import android.os.Parcelable

import com.syvafen.android.data.model.payment.CreditCard
import com.syvafen.android.data.model.rental.extension.RentalExtensionPreview

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * The preview step of an extension: the priced preview, the card chosen to pay it (null: the
 * preview's default card), whether the confirmation runs, its error, and its success.
 */
@Parcelize
data class RentalExtensionPreviewViewState(
    val preview: RentalExtensionPreview? = null,
    val creditCard: CreditCard? = null,
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val isSuccess: Boolean = false,
    val footerButtonState: PreviewFooterButtonState = PreviewFooterButtonState(),
) : Parcelable

/**
 * The confirm button: the amount to pay (already formatted) and its signed value, which tells
 * a payment from a refund or no change.
 */
@Parcelize
data class PreviewFooterButtonState(
    val displayDeltaAbsoluteAmount: String? = null,
    val deltaAmount: @RawValue Number? = null,
    val enabled: Boolean = false,
) : Parcelable
