/*
 * Binds an AbstractFuelLevelOpenAgreementFragment to its view. The constructor finds the gas gauge
 * by id and routes clicks on the confirm button to onConfirmClick. It keeps the button so that
 * unbind can remove its listener and clear the gauge field.
 */
package com.syvafen.android.presentation.open.agreement.common;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.GasGaugeView;

public class AbstractFuelLevelOpenAgreementFragment_ViewBinding implements Unbinder {
  private AbstractFuelLevelOpenAgreementFragment target;

  private View view16908313;

  @UiThread
  public AbstractFuelLevelOpenAgreementFragment_ViewBinding(final AbstractFuelLevelOpenAgreementFragment target,
      View source) {
    this.target = target;

    View view;
    target.mGasGaugeView = Utils.findRequiredViewAsType(source, R.id.open_agreement_fuel_gas_gauge, "field 'mGasGaugeView'", GasGaugeView.class);
    view = Utils.findRequiredView(source, android.R.id.button1, "method 'onConfirmClick'");
    view16908313 = view;
    // Repeated clicks that arrive in quick succession are filtered, so a double tap calls
    // onConfirmClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractFuelLevelOpenAgreementFragment target = this.target;
    // Calling unbind a second time throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGasGaugeView = null;

    view16908313.setOnClickListener(null);
    view16908313 = null;
  }
}
