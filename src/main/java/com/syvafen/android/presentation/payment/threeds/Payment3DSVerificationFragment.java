/*
 * Completes a 3DS payment once the challenge has returned a URL. The URL's
 * payment_authentication_id and query parameters go into a copy of the stored Payment, which is
 * sent to PaymentRequestService. The outcome arrives as a broadcast through PaymentRequestReceiver
 * and reaches processPaymentResult or processPaymentError. If PaymentRepository already holds an
 * outcome for the paymentId, that outcome is handled at once and nothing is sent. On success it
 * reports analytics, records credit card as the last method, returns RESULT_OK and opens the
 * rental instructions. On failure it reports analytics and shows an error alert whose actions
 * close the activity.
 */
package com.syvafen.android.presentation.payment.threeds;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.syvafen.android.R;
import com.syvafen.android.data.model.payment.Payment;
import com.syvafen.android.data.model.payment.PaymentContext;
import com.syvafen.android.data.model.payment.PaymentResult;
import com.syvafen.android.data.repository.PaymentMethodsRepository;
import com.syvafen.android.data.repository.PaymentRepository;
import com.syvafen.android.domain.payment.PaymentMethodType;
import com.syvafen.android.fragment.BaseFragment;
import com.syvafen.android.presentation.payment.rentalinstruction.RentalInstructionActivity;
import com.syvafen.android.receiver.PaymentRequestReceiver;
import com.syvafen.android.router.Router;
import com.syvafen.android.service.payment.PaymentRequestService;
import com.syvafen.android.util.AdjustUtils;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.ErrorAlertUtils;
import com.syvafen.android.util.ErrorMessageUtils;

import java.util.HashMap;
import java.util.Map;

public class Payment3DSVerificationFragment extends BaseFragment
    implements PaymentRequestReceiver.OnPaymentRequestResult {

  private static final String PAYMENT_CONFIRM = "Payment3DSVerificationFragment.PAYMENT_CONFIRM";
  private static final String PAYMENT_STRIPE_URL = "Payment3DSVerificationFragment.PAYMENT_STRIPE_URL";

  private PaymentMethodsRepository mPaymentMethodsRepository;
  private PaymentRepository mPaymentRepository;

  private PaymentContext mPaymentContext;
  private String mStripeUrl;
  /**
   * Set just before the service is started. Because the instance is retained, the flag survives
   * view recreation, so onViewCreated does not send the request twice.
   */
  private boolean mPaymentRequestStarted;

  /**
   * Built with this fragment as its callback target; it is registered in onAttach and unregistered
   * in onDestroyView.
   */
  private final BroadcastReceiver mPaymentRequestReceiver = new PaymentRequestReceiver(this);

  /**
   * Create a Payment3dsVerificationFragment
   *
   * @param paymentContext consistency to do the booking confirmation
   * @return the fragment
   */
  public static Payment3DSVerificationFragment create(@NonNull PaymentContext paymentContext,
                                                      @NonNull String paymentUrl) {

    Bundle args = new Bundle();
    args.putParcelable(PAYMENT_CONFIRM, paymentContext);
    args.putString(PAYMENT_STRIPE_URL, paymentUrl);

    Payment3DSVerificationFragment payment3dsVerificationFragment = new Payment3DSVerificationFragment();
    payment3dsVerificationFragment.setArguments(args);
    return payment3dsVerificationFragment;
  }

  /**
   * The URL must carry a numeric payment_authentication_id; for example,
   * ?payment_authentication_id=42 gives 42. A missing or non-numeric value makes Long.parseLong
   * throw NumberFormatException.
   */
  public static Long getPaymentAuthenticationId(Uri uri) {
    return Long.parseLong(uri.getQueryParameter("payment_authentication_id"));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps mPaymentRequestStarted and the repositories across
    // configuration changes, and the duplicate-request guard in onViewCreated depends on that.
    setRetainInstance(true);
    mPaymentRepository = new PaymentRepository(requireContext());
    mPaymentMethodsRepository = new PaymentMethodsRepository(requireContext());
    mPaymentContext = getArguments().getParcelable(PAYMENT_CONFIRM);
    mStripeUrl = getArguments().getString(PAYMENT_STRIPE_URL);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Listens on the host activity for both outcome actions of the 3DS request.
    IntentFilter iff = new IntentFilter("PaymentRequestService.ACTION_PAYMENT_3DS_REQUEST_FAILED");
    iff.addAction("PaymentRequestService.ACTION_PAYMENT_3DS_REQUEST_SUCCEED");
    requireActivity().registerReceiver(mPaymentRequestReceiver, iff);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater layoutInflater,
                           @Nullable ViewGroup viewGroup,
                           @Nullable Bundle bundle) {
    return layoutInflater.inflate(R.layout.payment_3ds_verification_fragment, viewGroup, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    // vérifier si on a pas déjà le result.

    Object paymentRequestResult = mPaymentRepository.getPaymentRequestResult(mPaymentContext.paymentId);

    // A stored outcome is a PaymentResult on success; anything else is cast to Exception and
    // handled as a failed request.
    if (paymentRequestResult != null) {
      if (paymentRequestResult instanceof PaymentResult) {
        processPaymentResult((PaymentResult) paymentRequestResult);
      } else {
        processPaymentError((Exception) paymentRequestResult);
      }
      return;
    }

    // A request is already in flight and its broadcast will drive the outcome, so nothing more is
    // sent.
    if (mPaymentRequestStarted) {
      return;
    }

    Uri stripeUri = Uri.parse(mStripeUrl);
    // The copied Payment carries the authentication id and the query parameters of the returned
    // URL. The context that is sent keeps only the paymentId and paymentType of the stored one.
    Payment payment = Payment.copyWithPaymentParams(mPaymentContext.payment,
        getPaymentAuthenticationId(stripeUri),
        getAllQueryParameter(stripeUri));

    PaymentContext paymentContext = new PaymentContext();
    paymentContext.payment = payment;
    paymentContext.paymentId = mPaymentContext.paymentId;
    paymentContext.paymentType = mPaymentContext.paymentType;

    // The flag is set before startService so a view recreated in between cannot start a second
    // request.
    mPaymentRequestStarted = true;
    Intent serviceIntent = PaymentRequestService.create(requireContext(), paymentContext, true);
    requireContext().startService(serviceIntent);
  }

  @Override
  public void processPaymentResult(PaymentResult paymentResult) {

    // Orders of type "picks" also send an instantly-booked view, with the order id read from the
    // repository.
    if ("picks".equals(mPaymentContext.paymentType)) {
      Long orderId = mPaymentRepository.getPaymentOrderId();
      Map<String, Object> result = new HashMap<>(1);
      result.put("order_id", orderId);
      AnalyticsUtils.sendViewWithValues("/order/instantly_booked", result);
    }

    AnalyticsUtils.sendPaymentView("/booking/payment/success",
        mPaymentContext.paymentType,
        mPaymentContext.paymentId,
        mPaymentContext.payment.booking.cdwLevel,
        true,
        "credit_card");
    AdjustUtils.sendEvent(mPaymentContext.payment.consistency.getCountry(), AdjustUtils.Event.BOOKING_PAYMENT_SUCCESS);

    mPaymentMethodsRepository.saveLastPaymentMethod(PaymentMethodType.CREDIT_CARD);

    Intent resultIntent = new Intent();
    FragmentActivity activity = requireActivity();
    // The result is set before finish so the calling activity receives RESULT_OK.
    activity.setResult(Activity.RESULT_OK, resultIntent);
    activity.finish();
    startActivity(RentalInstructionActivity.create(requireContext(), paymentResult));
  }

  @Override
  public void processPaymentError(Throwable error) {

    AnalyticsUtils.sendPaymentView("/booking/payment/error",
        mPaymentContext.paymentType,
        mPaymentContext.paymentId,
        mPaymentContext.payment.booking.cdwLevel,
        true,
        null,
        "credit_card",
        ErrorMessageUtils.getServerExceptionCode(error));

    // Both alert callbacks take the same path: finish the activity and, if a deeplink is supplied,
    // open it.
    ErrorAlertUtils.getErrorAlert(requireContext(), error,
        (String deeplink) -> openUrlAndCloseActivity(deeplink),
        (String deeplink) -> openUrlAndCloseActivity(deeplink)).show();
  }

  private void openUrlAndCloseActivity(String deeplink) {
    requireActivity().finish();
    // A null deeplink only closes the activity.
    if (deeplink != null) {
      Router.open(getContext(), deeplink);
    }
  }

  /**
   * Uri.getQueryParameter returns the first value for a name, so ?a=1&a=2&b=3 yields {a=1, b=3}. A
   * URI with no query yields an empty map.
   */
  private HashMap<String, String> getAllQueryParameter(Uri uri) {
    HashMap<String, String> ret = new HashMap<>();
    for (String s : uri.getQueryParameterNames()) {
      ret.put(s, uri.getQueryParameter(s));
    }
    return ret;
  }

  @Override
  public void onDestroyView() {
    // Stops the outcome broadcasts that were registered in onAttach.
    getActivity().unregisterReceiver(mPaymentRequestReceiver);
    super.onDestroyView();
  }


}
