/*
 * Hosts the checkout adjustments step in an activity whose content is the
 * fragment_checkout_adjustments layout, with everything else inherited from
 * AbstractCheckoutActivity.
 */
package com.syvafen.android.presentation.agreement.checkout.steps.adjustements;

import android.os.Bundle;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.presentation.agreement.checkout.common.AbstractCheckoutActivity;

public class AdjustmentsCheckoutActivity extends AbstractCheckoutActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_checkout_adjustments);
  }
}
