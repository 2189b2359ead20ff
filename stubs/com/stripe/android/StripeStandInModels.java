// Part of the Stripe SDK stand-in (see Stripe.kt): the SDK's own result models (served in payments-core),
// built as the SDK builds them from its servers' answers. Written in Java: their constructors are
// internal to the SDK's Kotlin module.
package com.stripe.android;

import com.stripe.android.core.StripeError;
import com.stripe.android.exception.CardException;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.StripeIntent;

import java.util.Collections;

/**
 * Builds the SDK's result models with fixed values rather than from a server's answer: every
 * payment method is a card, and every failure is the same generic card decline.
 */
final class StripeStandInModels {

    private static final int OUTCOME_SUCCEEDED = 1;
    private static final int OUTCOME_FAILED = 2;
    private static final String DECLINED_MESSAGE = "Your card was declined.";

    private StripeStandInModels() {
    }

    static PaymentMethod paymentMethod(String id) {
        return new PaymentMethod(id, System.currentTimeMillis() / 1000, false, "card", PaymentMethod.Type.Card,
                null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    static CardException cardDeclined() {
        return new CardException(new StripeError("card_error", DECLINED_MESSAGE, "card_declined", null,
                "generic_decline", null, null, null), null);
    }

    static PaymentIntentResult paymentIntentResult(String clientSecret, boolean succeeded) {
        PaymentIntent.Error error = succeeded ? null : new PaymentIntent.Error(null, "card_declined",
                "generic_decline", null, DECLINED_MESSAGE, null, null, PaymentIntent.Error.Type.CardError);
        PaymentIntent intent = new PaymentIntent(backend.Billing.intentOf(clientSecret),
                Collections.singletonList("card"), null, 0L, null, PaymentIntent.CaptureMethod.Automatic,
                clientSecret, PaymentIntent.ConfirmationMethod.Automatic, null, System.currentTimeMillis() / 1000,
                null, null, false, null, null, null,
                succeeded ? StripeIntent.Status.Succeeded : StripeIntent.Status.RequiresPaymentMethod,
                null, error, null, Collections.<String>emptyList(), Collections.<String>emptyList(), null, null);
        return new PaymentIntentResult(intent, succeeded ? OUTCOME_SUCCEEDED : OUTCOME_FAILED,
                succeeded ? null : DECLINED_MESSAGE);
    }
}
