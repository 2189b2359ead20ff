/*
 * Hooks the next_button view of CompleteCheckoutFragment to its onComfirmClick method through a
 * debounced listener and removes that listener on unbind; no fields of the fragment are touched.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class CompleteCheckoutFragment_ViewBinding implements Unbinder {
  private CompleteCheckoutFragment target;

  private View confirmButtonView;

  public CompleteCheckoutFragment_ViewBinding(final CompleteCheckoutFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.next_button, "method 'onComfirmClick'");
    confirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onComfirmClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Only this binding's reference is cleared, because the fragment has no bound fields to null.
    target = null;

    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
  }
}
