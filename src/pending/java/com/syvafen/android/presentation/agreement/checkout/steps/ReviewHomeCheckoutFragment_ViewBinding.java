/*
 * Connects the next_button view of ReviewHomeCheckoutFragment to onNextClick through a debounced
 * listener and detaches it on unbind, which throws if called twice.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class ReviewHomeCheckoutFragment_ViewBinding implements Unbinder {
  private ReviewHomeCheckoutFragment target;

  private View nextButtonView;

  public ReviewHomeCheckoutFragment_ViewBinding(final ReviewHomeCheckoutFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.next_button, "method 'onNextClick'");
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the captured target parameter, so any tap before unbind removes the listener still
        // reaches the fragment.
        target.onNextClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
