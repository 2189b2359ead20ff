// Stands in for PayPal (a billing service whose pages and servers can't be had here): the page on which
// the driver approves a billing agreement for the app's payments, and the agreements it made. The payment
// stand-in (PaymentEndpoints) leads a PayPal booking without an agreement to this page, with the app's
// return links (return_url, cancel_url). As a billing stand-in it declines: the page sends the browser
// back to cancel_url, unless a test accepts (accept(true), from test code only; reset() after it); then
// it makes an agreement and sends the browser to return_url with its id (paypal_billing_agreement_id),
// with which the booking goes through.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PayPal {

    private static volatile boolean accepts = false;
    private static final AtomicLong ids = new AtomicLong();
    private static final Set<String> agreements = ConcurrentHashMap.newKeySet();

    private PayPal() {
    }

    /** For tests only: whether PayPal approves the agreements it is asked for (it declines them by default). */
    public static void accept(boolean accept) {
        accepts = accept;
    }

    /** For tests only: back to declining, with no agreements. */
    public static void reset() {
        accepts = false;
        agreements.clear();
    }

    /** Whether PayPal made this billing agreement. */
    static boolean agreed(String agreementId) {
        return agreementId != null && agreements.contains(agreementId);
    }

    /** The approval page (GET, return_url and cancel_url): the browser sent back to the app's link. */
    static Object page(Request request) {
        String back = request.query("cancel_url");
        if (accepts) {
            String id = "B-STANDIN" + ids.incrementAndGet();
            agreements.add(id);
            back = request.query("return_url") + "?paypal_billing_agreement_id=" + id;
        }
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>PayPal</title></head>\n<body><p><a href=\""
                + back.replace("&", "&amp;") + "\">Back to the app</a></p></body></html>\n";
        return new BackendServer.Reply(302, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)).header("Location", back);
    }
}
