/*
 * Connects an AbstractLockOpenAgreementFragment to its view. The constructor looks up the status
 * texts, the progress bar, the retry button and the car picture by id, and routes retry button
 * clicks to retry. unbind clears those fields and detaches the button's click listener.
 */
package com.syvafen.android.presentation.open.agreement.common;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.presentation.common.CircleProgressBar;

public class AbstractLockOpenAgreementFragment_ViewBinding implements Unbinder {
  private AbstractLockOpenAgreementFragment target;

  /**
   * Holds the retry button so unbind can still detach its click listener after the fragment's
   * mRetryButton field has been cleared.
   */
  private View view2131362038;

  @UiThread
  public AbstractLockOpenAgreementFragment_ViewBinding(final AbstractLockOpenAgreementFragment target,
      View source) {
    this.target = target;

    View view;
    target.mStatusDescriptionView = Utils.findRequiredViewAsType(source, R.id.open_agreement_lock_description, "field 'mStatusDescriptionView'", TextView.class);
    target.mStatusTitleView = Utils.findRequiredViewAsType(source, R.id.open_agreement_lock_title, "field 'mStatusTitleView'", TextView.class);
    target.mLockProgressBar = Utils.findRequiredViewAsType(source, R.id.open_agreement_lock_progress, "field 'mLockProgressBar'", CircleProgressBar.class);
    // The button is looked up once with a description that names both the field and the method, so
    // a missing id reports both. castView then checks that the view is a Button.
    view = Utils.findRequiredView(source, R.id.open_agreement_lock_retry_button, "field 'mRetryButton' and method 'retry'");
    target.mRetryButton = Utils.castView(view, R.id.open_agreement_lock_retry_button, "field 'mRetryButton'", Button.class);
    view2131362038 = view;
    // Quick repeated clicks are filtered, so a double tap calls retry once rather than starting
    // two lock requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retry();
      }
    });
    target.mCarPhotoView = Utils.findRequiredViewAsType(source, R.id.open_agreement_lock_car_picture, "field 'mCarPhotoView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractLockOpenAgreementFragment target = this.target;
    // Calling unbind again throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStatusDescriptionView = null;
    target.mStatusTitleView = null;
    target.mLockProgressBar = null;
    target.mRetryButton = null;
    target.mCarPhotoView = null;

    view2131362038.setOnClickListener(null);
    view2131362038 = null;
  }
}
