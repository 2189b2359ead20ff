/*
 * Posts one booking payment per intent and reports the outcome in two steps. First the result is
 * stored in PaymentRepository under the payment id, then a broadcast carrying only that id is
 * sent. PaymentRequestReceiver reads the stored result back by that id, which is why storing comes
 * before broadcasting. create sets the payment context and whether the payment follows a 3-D
 * Secure step; that flag only chooses which pair of action names is used.
 */
package com.syvafen.android.service.payment;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvafen.android.data.model.payment.PaymentContext;
import com.syvafen.android.data.model.payment.PaymentResult;
import com.syvafen.android.data.repository.PaymentRepository;
import com.raltatia.timber.Timber;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Sends a booking payment to the server off the main thread, keeps its outcome in
 * {@link PaymentRepository} (under the payment id) and announces it with a broadcast: the 3-D
 * Secure actions for a payment confirmed after a 3-D Secure step, the plain ones otherwise.
 */
public class PaymentRequestService extends IntentService {

    public static final String ACTION_PAYMENT_REQUEST_SUCCEED = "PaymentRequestService.ACTION_PAYMENT_REQUEST_SUCCEED";
    public static final String ACTION_PAYMENT_REQUEST_FAILED = "PaymentRequestService.ACTION_PAYMENT_REQUEST_FAILED";
    public static final String ACTION_PAYMENT_3DS_REQUEST_SUCCEED = "PaymentRequestService.ACTION_PAYMENT_3DS_REQUEST_SUCCEED";
    public static final String ACTION_PAYMENT_3DS_REQUEST_FAILED = "PaymentRequestService.ACTION_PAYMENT_3DS_REQUEST_FAILED";

    /**
     * Public so listeners can read the payment id from the broadcast.
     */
    public static final String EXTRA_PAYMENT_ID = "PaymentRequestService.PAYMENT_ID";

    private static final String EXTRA_PAYMENT_CONTEXT = "PaymentRequestService.PAYMENT_CONTEXT";
    private static final String EXTRA_IS_3DS = "PaymentRequestService.IS_3DS";

    public static Intent create(Context context, PaymentContext paymentContext, boolean is3ds) {
        // The cast selects the Parcelable overload of putExtra.
        return new Intent(context, PaymentRequestService.class)
                .putExtra(EXTRA_PAYMENT_CONTEXT, (android.os.Parcelable) paymentContext)
                .putExtra(EXTRA_IS_3DS, is3ds);
    }

    public PaymentRequestService() {
        super("PaymentRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        PaymentContext paymentContext = intent.getParcelableExtra(EXTRA_PAYMENT_CONTEXT);
        boolean is3ds = intent.getBooleanExtra(EXTRA_IS_3DS, false);
        // Without a context or a payment id nothing is posted, stored or broadcast.
        if (paymentContext == null || paymentContext.paymentId == null) return;

        long paymentId = paymentContext.paymentId;
        PaymentRepository repository = new PaymentRepository(getApplicationContext());
        // Clearing first keeps an outcome from an earlier attempt at the same payment from being
        // read as this one's.
        repository.clearPaymentResponse(paymentId);

        try {
            // Calling equals on the literal also handles a null payment type; any type other than
            // "matches" goes to the picks endpoint.
            Response<PaymentResult> response = "matches".equals(paymentContext.paymentType)
                    ? repository.postMatchesPayment(paymentId, paymentContext.payment).execute()
                    : repository.postPicksPayment(paymentId, paymentContext.payment).execute();
            // A non-2xx response is turned into an exception so it takes the same failure path as
            // a network error.
            if (!response.isSuccessful()) throw new HttpException(response);

            repository.addPaymentRequestSucceedResult(paymentId, response.body());
            broadcast(is3ds ? ACTION_PAYMENT_3DS_REQUEST_SUCCEED : ACTION_PAYMENT_REQUEST_SUCCEED, paymentId);
        } catch (Exception e) {
            Timber.w(e, "Payment request failed: " + e.getMessage());
            // The exception itself is stored, so a reader tells failure from success by the stored
            // object's type.
            repository.addPaymentRequestFailedResult(paymentId, e);
            broadcast(is3ds ? ACTION_PAYMENT_3DS_REQUEST_FAILED : ACTION_PAYMENT_REQUEST_FAILED, paymentId);
        }
    }

    /**
     * Screens listen both through LocalBroadcastManager and as registered receivers, so the
     * outcome goes out both ways, restricted to this app.
     */
    private void broadcast(String action, long paymentId) {
        // setPackage keeps the global broadcast within this app.
        Intent intent = new Intent(action)
                .setPackage(getPackageName())
                .putExtra(EXTRA_PAYMENT_ID, paymentId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        sendBroadcast(intent);
    }
}
