/*
 * Adds review-checkout bindings on top of the shared review binding. After super binds the common
 * fields, it assigns the progress and scroll views and routes debounced taps on the signature view
 * to onSignClick. unbind tears these down before calling the parent's unbind.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.presentation.agreement.common.AbstractReviewFragment_ViewBinding;

public class ReviewCheckoutFragment_ViewBinding extends AbstractReviewFragment_ViewBinding {
  private ReviewCheckoutFragment target;

  private View signView;

  public ReviewCheckoutFragment_ViewBinding(final ReviewCheckoutFragment target, View source) {
    super(target, source);

    this.target = target;

    // android.R.id.progress is a platform id, so the layout must use that id rather than an
    // app-defined one.
    target.mProgressView = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressView'");
    target.mScrollView = Utils.findRequiredView(source, R.id.nested_scroll_view, "field 'mScrollView'");
    View view;
    view = Utils.findRequiredView(source, R.id.signature, "method 'onSignClick'");
    signView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignClick();
      }
    });
  }

  @Override
  public void unbind() {
    ReviewCheckoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressView = null;
    target.mScrollView = null;

    signView.setOnClickListener(null);
    signView = null;

    super.unbind();
  }
}
