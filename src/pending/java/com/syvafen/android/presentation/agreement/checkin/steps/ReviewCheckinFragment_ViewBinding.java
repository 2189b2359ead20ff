/*
 * Extends the shared review binding for a check-in review fragment: the parent constructor binds
 * the common views first. This class then adds a progress view, a scroll view and a debounced sign
 * button that calls onSignClick. unbind clears this class's own views and listener before it hands
 * off to the parent.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.presentation.agreement.common.AbstractReviewFragment_ViewBinding;

public class ReviewCheckinFragment_ViewBinding extends AbstractReviewFragment_ViewBinding {
  /**
   * Typed as ReviewCheckinFragment so this class can set its own fields and call onSignClick.
   */
  private ReviewCheckinFragment target;

  private View view2131362044;

  public ReviewCheckinFragment_ViewBinding(final ReviewCheckinFragment target, View source) {
    // The parent binds first, so its views are in place before this subclass adds its own.
    super(target, source);

    this.target = target;

    View view;
    target.mProgressView = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressView'");
    target.mScrollView = Utils.findRequiredView(source, R.id.nested_scroll_view, "field 'mScrollView'");
    view = Utils.findRequiredView(source, R.id.sign, "method 'onSignClick'");
    view2131362044 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignClick();
      }
    });
  }

  @Override
  public void unbind() {
    ReviewCheckinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressView = null;
    target.mScrollView = null;

    view2131362044.setOnClickListener(null);
    view2131362044 = null;

    // The parent's unbind runs last, after this class has released its own views and listener.
    super.unbind();
  }
}
