/*
 * Hosts PaymentCdwFragment: create packs the fragment's argument bundle into the intent extras,
 * and onCreate hands those extras unchanged to a new fragment.
 */
package com.syvafen.android.presentation.payment.cdw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.data.model.payment.CdwItem;

import java.util.List;

public class PaymentCdwActivity extends BaseActivity {

  public static Intent create(Context context, String paymentType, Long paymentId,
      CdwItem selectedCdw, List<CdwItem> listCdw) {
    Intent intent = new Intent(context, PaymentCdwActivity.class);
    intent.putExtras(
        PaymentCdwFragment.createArgs(paymentId, paymentType, selectedCdw, listCdw));
    return intent;
  }

  // region activity lifecycle
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment_cdw);
    // This runs only on first creation; after recreation the existing fragment is restored from
    // saved state, so adding another would duplicate it.
    if (savedInstanceState == null) {
      PaymentCdwFragment fragment = new PaymentCdwFragment();
      fragment.setArguments(getIntent().getExtras());
      setFragment(fragment, null);
    }
  }
  // endregion
}
