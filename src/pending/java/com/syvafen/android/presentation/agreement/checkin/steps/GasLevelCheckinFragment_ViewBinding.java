/*
 * Assigns the gas gauge view from the layout to the fragment's mGasGaugeView on construction and
 * clears it in unbind, which refuses a second call.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.GasGaugeView;

public class GasLevelCheckinFragment_ViewBinding implements Unbinder {
  private GasLevelCheckinFragment target;

  public GasLevelCheckinFragment_ViewBinding(GasLevelCheckinFragment target, View source) {
    this.target = target;

    // Binding fails at construction if gas_gauge is missing or is not a GasGaugeView.
    target.mGasGaugeView = Utils.findRequiredViewAsType(source, R.id.gas_gauge, "field 'mGasGaugeView'", GasGaugeView.class);
  }

  @Override
  public void unbind() {
    GasLevelCheckinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGasGaugeView = null;
  }
}
