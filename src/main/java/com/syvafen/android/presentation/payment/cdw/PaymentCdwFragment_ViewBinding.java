/*
 * Connects the seven view fields of PaymentCdwFragment to its layout and routes confirm-button
 * clicks to onButtonNextClick; unbind clears the fields and removes that listener.
 */
package com.syvafen.android.presentation.payment.cdw;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class PaymentCdwFragment_ViewBinding implements Unbinder {
  private PaymentCdwFragment target;

  /**
   * Kept so that unbind can later detach the click listener from the same button.
   */
  private View view2131362527;

  @UiThread
  public PaymentCdwFragment_ViewBinding(PaymentCdwFragment target, View source) {
    this.target = target;

    View view;
    // One required lookup serves both the field and the click handler; castView then checks that
    // the view is a Button.
    view = Utils.findRequiredView(source, R.id.payment_bt_confirm, "field 'mConfirmButton' and method 'onButtonNextClick'");
    target.mConfirmButton = Utils.castView(view, R.id.payment_bt_confirm, "field 'mConfirmButton'", Button.class);
    view2131362527 = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // fast double tap confirms only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonNextClick();
      }
    });
    // These views are required, so a layout that lacks any of them makes construction throw.
    target.mMandatory = Utils.findRequiredViewAsType(source, R.id.cdw_mandatory, "field 'mMandatory'", TextView.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.cdw_info, "field 'mInfo'", TextView.class);
    target.mCat4Title = Utils.findRequiredViewAsType(source, R.id.cat4_title, "field 'mCat4Title'", TextView.class);
    target.mCat4Message = Utils.findRequiredViewAsType(source, R.id.cat4_message, "field 'mCat4Message'", TextView.class);
    target.mCat4Layout = Utils.findRequiredViewAsType(source, R.id.cat4_linear_layout, "field 'mCat4Layout'", LinearLayout.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'mRadioGroup'", CustomRadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentCdwFragment target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConfirmButton = null;
    target.mMandatory = null;
    target.mInfo = null;
    target.mCat4Title = null;
    target.mCat4Message = null;
    target.mCat4Layout = null;
    target.mRadioGroup = null;

    // Removing the listener drops the button's reference to the anonymous class, which holds
    // target.
    view2131362527.setOnClickListener(null);
    view2131362527 = null;
  }
}
