/*
 * Confirms removal of credit. The confirm action recomputes the payment with credit turned off,
 * keeps the coupon code from the arguments, and posts the result under its own key.
 */
package com.syvafen.android.presentation.payment

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.PaymentInfo

/**
 * A bottom sheet allowing the user to remove credit.
 */
class PaymentConfirmRemoveCreditBottomSheet : PaymentConfirmRemoveBottomSheet(
    R.string.payment_remove_credit_title,
    R.string.payment_remove_credit_action,
    RESULT_PAYMENT_CONFIRM_REMOVE_CREDIT
) {
    companion object {
        /**
         * This key must differ from the coupon sheet's key so that listeners can tell the two
         * results apart.
         */
        private const val RESULT_PAYMENT_CONFIRM_REMOVE_CREDIT =
            "PaymentConfirmRemoveBottomSheet.RESULT_PAYMENT_CONFIRM_REMOVE_CREDIT"
    }

    override suspend fun handleConfirmAction(): PaymentInfo? {
        return updateCouponAndCredit(
            couponCode = args.couponCode,
            useCredit = false
        )
    }
}
