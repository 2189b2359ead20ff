/*
 * Finds the confirm view in the layout and sends its debounced clicks to the fragment's
 * onNextClick. unbind removes the listener and clears the stored fragment, and it throws on a
 * repeat call.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class ReviewHomeCheckinFragment_ViewBinding implements Unbinder {
  private ReviewHomeCheckinFragment target;

  private View view2131362042;

  public ReviewHomeCheckinFragment_ViewBinding(final ReviewHomeCheckinFragment target, View source) {
    this.target = target;

    View view;
    // No fragment field receives this view; it is kept in view2131362042 only so that unbind can
    // remove the listener.
    view = Utils.findRequiredView(source, R.id.confirm, "method 'onNextClick'");
    view2131362042 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  public void unbind() {
    ReviewHomeCheckinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131362042.setOnClickListener(null);
    view2131362042 = null;
  }
}
