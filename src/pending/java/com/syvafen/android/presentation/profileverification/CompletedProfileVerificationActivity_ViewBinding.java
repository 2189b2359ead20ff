/*
 * Wires the retry view of CompletedProfileVerificationActivity to onRetryClick through a debounced
 * listener and undoes that on unbind; no fields on the target are assigned.
 */
package com.syvafen.android.presentation.profileverification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public final class CompletedProfileVerificationActivity_ViewBinding implements Unbinder {
  private CompletedProfileVerificationActivity target;

  private View view2131362019;

  @UiThread
  public CompletedProfileVerificationActivity_ViewBinding(
      final CompletedProfileVerificationActivity target, View source) {
    this.target = target;

    View view;
    // The view must exist under this id; otherwise the lookup fails with the quoted method named
    // in its message.
    view =
        Utils.findRequiredView(source, R.id.completed_profile_verification_retry, "method 'onRetryClick'");
    view2131362019 = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onRetryClick();
          }
        });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Unbinding twice throws. The listener is cleared so the view no longer calls back into the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131362019.setOnClickListener(null);
    view2131362019 = null;
  }
}
