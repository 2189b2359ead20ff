// Stands in for the card processor's servers (Stripe), which can't be had here: the payment methods it
// creates for a card, and the payment intents a card payment is authenticated (3-D Secure) against.
// Both sides ask it: the app through its Stripe SDK stand-in (com.stripe.android.Stripe), the backend
// stand-in when a card booking comes back after the authentication (PaymentEndpoints). As a billing
// stand-in it declines every card: no payment method is created and no authentication succeeds,
// unless a test accepts cards (acceptCards(true), from test code only; reset() after each test).
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Billing {

    public static final String SUCCEEDED = "succeeded";
    public static final String REQUIRES_ACTION = "requires_action";
    public static final String DECLINED = "requires_payment_method";

    private static volatile boolean acceptsCards = false;
    private static final AtomicLong ids = new AtomicLong();
    /** Each payment intent's status, by its id. */
    private static final Map<String, String> intents = new ConcurrentHashMap<>();

    private Billing() {
    }

    /** For tests only: whether the processor accepts the cards it is given (it declines them by default). */
    public static void acceptCards(boolean accept) {
        acceptsCards = accept;
    }

    /** For tests only: back to declining every card, with no intents. */
    public static void reset() {
        acceptsCards = false;
        intents.clear();
    }

    /** A card payment method for a card the processor accepted; null for a declined card. */
    public static String createPaymentMethod() {
        return acceptsCards ? "pm_stand_in_" + ids.incrementAndGet() : null;
    }

    /** Whether a charge on a card saved earlier goes through (declined unless a test accepts cards). */
    public static boolean chargesSavedCards() {
        return acceptsCards;
    }

    /** A payment intent that waits for the card holder's authentication: its id. */
    public static String createPaymentIntent() {
        String id = "pi_stand_in_" + ids.incrementAndGet();
        intents.put(id, REQUIRES_ACTION);
        return id;
    }

    public static String clientSecret(String intentId) {
        return intentId + "_secret_stand_in";
    }

    public static String intentOf(String clientSecret) {
        int end = clientSecret.indexOf("_secret_");
        return end < 0 ? clientSecret : clientSecret.substring(0, end);
    }

    /** The card holder's authentication of the intent [clientSecret] names: succeeded, or declined. */
    public static String authenticate(String clientSecret) {
        String id = intentOf(clientSecret);
        if (!intents.containsKey(id)) return DECLINED;
        String status = acceptsCards ? SUCCEEDED : DECLINED;
        intents.put(id, status);
        return status;
    }

    /** The intent's status; an unknown intent is declined. */
    public static String status(String intentId) {
        return intentId == null ? DECLINED : intents.getOrDefault(intentId, DECLINED);
    }
}
