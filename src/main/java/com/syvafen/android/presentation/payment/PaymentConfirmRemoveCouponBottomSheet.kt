/*
 * Confirms removal of the coupon code. The confirm action recomputes the payment with no coupon,
 * keeps the credit flag from the arguments, and posts the result under its own key.
 */
package com.syvafen.android.presentation.payment

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.PaymentInfo

/**
 * A bottom sheet allowing the user to remove coupon code.
 */
class PaymentConfirmRemoveCouponBottomSheet : PaymentConfirmRemoveBottomSheet(
    R.string.payment_remove_coupon_title,
    R.string.payment_remove_coupon_action,
    RESULT_PAYMENT_CONFIRM_REMOVE_COUPON
) {
    companion object {
        /**
         * This key must differ from the credit sheet's key so that listeners can tell the two
         * results apart.
         */
        private const val RESULT_PAYMENT_CONFIRM_REMOVE_COUPON =
            "PaymentConfirmRemoveBottomSheet.RESULT_PAYMENT_CONFIRM_REMOVE_COUPON"
    }

    override suspend fun handleConfirmAction(): PaymentInfo? {
        return updateCouponAndCredit(
            couponCode = null,
            useCredit = args.useCredit
        )
    }
}
