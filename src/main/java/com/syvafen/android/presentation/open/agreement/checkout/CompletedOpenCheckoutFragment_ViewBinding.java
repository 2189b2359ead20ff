/*
 * Connects the car-actions button in the checkout confirmation footer to the fragment's click
 * method, on top of the bindings made by the base binding class. unbind undoes this, and it may be
 * called only once.
 */
package com.syvafen.android.presentation.open.agreement.checkout;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.presentation.open.agreement.common.AbstractCompletedOpenAgreementFragment_ViewBinding;

public class CompletedOpenCheckoutFragment_ViewBinding extends AbstractCompletedOpenAgreementFragment_ViewBinding {
  private CompletedOpenCheckoutFragment target;

  private View view2131362038;

  public CompletedOpenCheckoutFragment_ViewBinding(final CompletedOpenCheckoutFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the layout has no such button. The description string is used in
    // that error message.
    view = Utils.findRequiredView(source, R.id.button_completed_car_actions, "method 'onLockRetryClick'");
    view2131362038 = view;
    // DebouncingOnClickListener ignores clicks that arrive right after an earlier one, so a quick
    // double tap opens the activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLockRetryClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call fails here, because target was cleared by the first one.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaches this class's listener and drops the view reference before the base class clears its
    // own bindings.
    view2131362038.setOnClickListener(null);
    view2131362038 = null;

    super.unbind();
  }
}
