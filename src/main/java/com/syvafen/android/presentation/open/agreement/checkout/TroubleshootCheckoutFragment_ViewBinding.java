/*
 * Connects the lock and unlock buttons of the troubleshoot layout to
 * TroubleshootCheckoutFragment.onLockClick and onUnlockClick, and unbind detaches the listeners
 * again.
 */
package com.syvafen.android.presentation.open.agreement.checkout;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class TroubleshootCheckoutFragment_ViewBinding implements Unbinder {
  private TroubleshootCheckoutFragment target;

  private View view2131362085;

  private View view2131362086;

  public TroubleshootCheckoutFragment_ViewBinding(final TroubleshootCheckoutFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the layout lacks the id, and the method name is used in its error
    // message.
    view = Utils.findRequiredView(source, R.id.btn_open_agreement_locking, "method 'onLockClick'");
    view2131362085 = view;
    // DebouncingOnClickListener drops rapid repeat taps, which adds to the unsubscribe in proceed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_open_agreement_unlocking, "method 'onUnlockClick'");
    view2131362086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUnlockClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws. Clearing the listeners and fields releases the fragment and its
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131362085.setOnClickListener(null);
    view2131362085 = null;
    view2131362086.setOnClickListener(null);
    view2131362086 = null;
  }
}
