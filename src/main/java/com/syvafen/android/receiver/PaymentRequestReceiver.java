package com.syvafen.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvafen.android.data.model.payment.PaymentResult;
import com.syvafen.android.data.repository.PaymentRepository;

/**
 * Hears PaymentRequestService's outcome broadcasts (payment posted or refused, plain or after a
 * card authentication) and hands the stored outcome of that payment to the screen waiting for it.
 */
public class PaymentRequestReceiver extends BroadcastReceiver {

    private static final String EXTRA_PAYMENT_ID = "PaymentRequestService.PAYMENT_ID";

    public interface OnPaymentRequestResult {
        void processPaymentResult(PaymentResult paymentResult);

        void processPaymentError(Throwable error);
    }

    private final OnPaymentRequestResult mListener;

    public PaymentRequestReceiver(OnPaymentRequestResult listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_PAYMENT_ID)) return;
        long paymentId = intent.getLongExtra(EXTRA_PAYMENT_ID, -1L);

        // The service stored the outcome before broadcasting; the action only says which kind.
        Object result = new PaymentRepository(context).getPaymentRequestResult(paymentId);
        if (result instanceof PaymentResult) {
            mListener.processPaymentResult((PaymentResult) result);
        } else if (result instanceof Throwable) {
            mListener.processPaymentError((Throwable) result);
        } else {
            mListener.processPaymentError(new IllegalStateException("No outcome stored for payment " + paymentId));
        }
    }
}
