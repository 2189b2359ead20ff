/*
 * Wires the adjustments checkout fragment's views: it assigns the error, title, progress, icon,
 * bottom bar and details fields, then for each of four buttons stores the view, sets the fragment
 * field and attaches a click listener that calls the fragment. Each clickable view is also kept in
 * a private field of this binding so unbind can detach its listener after clearing the fragment's
 * fields. Unbind runs once; a second call throws.
 */
package com.syvafen.android.presentation.agreement.checkout.steps.adjustements;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class AdjustmentsCheckoutFragment_ViewBinding implements Unbinder {
  private AdjustmentsCheckoutFragment target;

  /**
   * Kept only so unbind can still reach the button and remove its listener, because the fragment's
   * own field is nulled earlier in unbind.
   */
  private View view2131362075;

  private View view2131362074;

  private View view2131362076;

  private View view2131362042;

  public AdjustmentsCheckoutFragment_ViewBinding(final AdjustmentsCheckoutFragment target,
      View source) {
    this.target = target;

    View view;
    target.mErrorMessage = Utils.findRequiredView(source, R.id.error_message, "field 'mErrorMessage'");
    target.mTitleTextView = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mErrorMessageTextView = Utils.findRequiredViewAsType(source, android.R.id.message, "field 'mErrorMessageTextView'", TextView.class);
    target.mProgressBar = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressBar'");
    target.mPiggyBankIcon = Utils.findRequiredView(source, android.R.id.icon, "field 'mPiggyBankIcon'");
    target.mBottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBar'");
    target.mDetailsLayout = Utils.findRequiredViewAsType(source, R.id.details_container, "field 'mDetailsLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.proceed_button, "field 'mProceedButton' and method 'onProceedAdjustment'");
    // castView checks again that the found view is a Button and throws with the field description
    // if not; the retry and next views below skip this and are stored as plain View.
    target.mProceedButton = Utils.castView(view, R.id.proceed_button, "field 'mProceedButton'", Button.class);
    view2131362075 = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not call
    // onProceedAdjustment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProceedAdjustment();
      }
    });
    view = Utils.findRequiredView(source, R.id.arrange_button, "field 'mArrangeButton' and method 'onProceedArrangement'");
    target.mArrangeButton = Utils.castView(view, R.id.arrange_button, "field 'mArrangeButton'", Button.class);
    view2131362074 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProceedArrangement();
      }
    });
    view = Utils.findRequiredView(source, R.id.retry_button, "field 'mRetryButton' and method 'onRetryFetchAmountClick'");
    target.mRetryButton = view;
    view2131362076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryFetchAmountClick();
      }
    });
    // The next button calls the same onProceedArrangement handler as the arrange button, so both
    // lead into one path in the fragment.
    view = Utils.findRequiredView(source, R.id.button_next, "field 'mNextButton' and method 'onProceedArrangement'");
    target.mNextButton = view;
    view2131362042 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProceedArrangement();
      }
    });
  }

  @Override
  public void unbind() {
    AdjustmentsCheckoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorMessage = null;
    target.mTitleTextView = null;
    target.mErrorMessageTextView = null;
    target.mProgressBar = null;
    target.mPiggyBankIcon = null;
    target.mBottomBar = null;
    target.mDetailsLayout = null;
    target.mProceedButton = null;
    target.mArrangeButton = null;
    target.mRetryButton = null;
    target.mNextButton = null;

    // Removing the listeners drops the anonymous classes that hold the final target, so the
    // unbound fragment is no longer reachable through these views.
    view2131362075.setOnClickListener(null);
    view2131362075 = null;
    view2131362074.setOnClickListener(null);
    view2131362074 = null;
    view2131362076.setOnClickListener(null);
    view2131362076 = null;
    view2131362042.setOnClickListener(null);
    view2131362042 = null;
  }
}
