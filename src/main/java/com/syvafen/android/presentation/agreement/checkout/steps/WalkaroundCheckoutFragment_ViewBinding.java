/*
 * Connects WalkaroundCheckoutFragment's mRadioGroup to the walkaround_options view when
 * constructed and clears it on unbind; unbind may run only once, and a second call throws
 * IllegalStateException.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class WalkaroundCheckoutFragment_ViewBinding implements Unbinder {
  private WalkaroundCheckoutFragment target;

  public WalkaroundCheckoutFragment_ViewBinding(WalkaroundCheckoutFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is absent or is not a RadioGroup.
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.walkaround_options, "field 'mRadioGroup'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    WalkaroundCheckoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioGroup = null;
  }
}
