/*
 * Binds the six views GasLevelCheckoutFragment uses: a scroll container, a gas gauge, a currency
 * input for adjustments with its caption, an amount view and a direction radio group. There are no
 * click handlers, so unbind only nulls the fields, and it may run once. Each lookup throws if the
 * id is missing from the layout, and the typed lookups also throw on a class mismatch.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.CurrencyEditText;
import com.syvafen.android.view.GasGaugeView;

public class GasLevelCheckoutFragment_ViewBinding implements Unbinder {
  private GasLevelCheckoutFragment target;

  public GasLevelCheckoutFragment_ViewBinding(GasLevelCheckoutFragment target, View source) {
    this.target = target;

    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'mNestedScrollView'", NestedScrollView.class);
    // The gauge uses the check_gas_level id and must be a GasGaugeView in this fragment's layout,
    // even though the home checkout binding reads the same id as a CheckedTextView.
    target.mGasGaugeView = Utils.findRequiredViewAsType(source, R.id.check_gas_level, "field 'mGasGaugeView'", GasGaugeView.class);
    target.mAdjustmentEditText = Utils.findRequiredViewAsType(source, R.id.adjustment, "field 'mAdjustmentEditText'", CurrencyEditText.class);
    target.mAdjustmentCaption = Utils.findRequiredView(source, R.id.adjustment_caption, "field 'mAdjustmentCaption'");
    target.mCheckoutGasLevelAmount = Utils.findRequiredView(source, R.id.checkout_gas_level_amount, "field 'mCheckoutGasLevelAmount'");
    target.mCheckoutAmountDirection = Utils.findRequiredViewAsType(source, R.id.checkout_amount_direction, "field 'mCheckoutAmountDirection'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    GasLevelCheckoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNestedScrollView = null;
    target.mGasGaugeView = null;
    target.mAdjustmentEditText = null;
    target.mAdjustmentCaption = null;
    target.mCheckoutGasLevelAmount = null;
    target.mCheckoutAmountDirection = null;
  }
}
