/*
 * Connects the coupon input layout, its text field and the progress bar of CouponCodeDialog to the
 * dialog's views, and nulls them on unbind.
 */
package com.syvafen.android.presentation.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import com.google.android.material.textfield.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CouponCodeDialog_ViewBinding implements Unbinder {
  private CouponCodeDialog target;

  @UiThread
  public CouponCodeDialog_ViewBinding(CouponCodeDialog target, View source) {
    this.target = target;

    // Each lookup is required, so binding fails with an exception if the layout lacks one of these
    // three views.
    target.mCouponCodeLayout = Utils.findRequiredViewAsType(source, 2131362533, "field 'mCouponCodeLayout'", TextInputLayout.class);
    target.mCouponCode = Utils.findRequiredViewAsType(source, 2131362531, "field 'mCouponCode'", EditText.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, android.R.id.progress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponCodeDialog target = this.target;
    // A repeated unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCouponCodeLayout = null;
    target.mCouponCode = null;
    target.mProgressBar = null;
  }
}
