/*
 * Runs a 3-D Secure payment step in two phases. On a fresh start it stores the PaymentContext in
 * PaymentRepository, shows a loading screen and hands the challenge URL to another app through
 * ACTION_VIEW. When the flow comes back with a data URI that has a query, it puts that URI into
 * Payment3DSVerificationFragment. This happens in onCreate for a new instance and in onNewIntent
 * for this instance. A new instance can recover the context only from the repository copy, because
 * the returning intent does not carry the extras set by create.
 */
package com.syvafen.android.presentation.payment.threeds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;

import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.data.model.payment.PaymentContext;
import com.syvafen.android.data.repository.PaymentRepository;
import com.syvafen.android.util.AnalyticsUtils;

public class Payment3DSActivity extends BaseActivity {

  private static final String URL_3DS = "Payment3DSActivity.URL_3DS";

  private static final String PAYMENT_CONTEXT = "Payment3DSActivity.PAYMENT_CONTEXT";

  private PaymentRepository mPaymentRepository;

  private PaymentContext mPaymentContext;

  private String mUrl;

  /**
   * Create an intent
   *
   * @param context Android context
   * @param url     url
   * @return the intent
   */
  public static Intent create(@NonNull Context context,
                              @NonNull String url,
                              @NonNull PaymentContext paymentContext) {

    Intent intent = new Intent(context, Payment3DSActivity.class);

    Bundle bundle = new Bundle();
    bundle.putString(URL_3DS, url);
    bundle.putParcelable(PAYMENT_CONTEXT, paymentContext);
    intent.putExtras(bundle);

    return intent;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.payment3ds_activity);

    // Saved state takes precedence over the launch extras, so a recreated activity keeps the
    // values written in onSaveInstanceState. When neither exists, an empty Bundle is used and both
    // fields end up null.
    Bundle extras = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
    if (extras == null) {
      extras = new Bundle();
    }
    mUrl = extras.getString(URL_3DS);
    mPaymentContext = extras.getParcelable(PAYMENT_CONTEXT);
    mPaymentRepository = new PaymentRepository(getApplicationContext());

    Uri uri = getIntent().getData();

    // There is no context in the extras but the URI has a query, so this instance was started by
    // the return from the challenge, and the context is read back from the repository.
    if (mPaymentContext == null && uri != null && uri.getQuery() != null) {
      String paymentUrl = uri.toString();
      mPaymentContext = mPaymentRepository.getPaymentContext();
      confirm3dsPayment(paymentUrl);
    } else if (savedInstanceState == null) {
      mPaymentRepository.savePaymentContext(mPaymentContext);
      setFragment(new Payment3DSLoadingFragment(), null);
      AnalyticsUtils.sendPaymentView("/booking/3ds/submit",
          mPaymentContext.paymentType,
          mPaymentContext.paymentId,
          mPaymentContext.payment.booking.cdwLevel);
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent.getData() != null && intent.getData().getQuery() != null) {
      String paymentUrl = intent.getData().toString();
      confirm3dsPayment(paymentUrl);
    }
  }

  private void confirm3dsPayment(String paymentUrl) {
    setFragment(Payment3DSVerificationFragment.create(mPaymentContext, paymentUrl), null);
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    outState.putString(URL_3DS, mUrl);
    outState.putParcelable(PAYMENT_CONTEXT, mPaymentContext);
    super.onSaveInstanceState(outState);
  }
}
