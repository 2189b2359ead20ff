/*
 * Wires a ReferralFragment to its layout. The constructor fills ten view fields from the root view
 * and attaches two click listeners: the credit card calls showCreditDialog and the button calls
 * onShareClick. unbind clears every field and both listeners, and throws if called a second time.
 */
package com.syvafen.android.fragment.referral;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.ErrorView;

public class ReferralFragment_ViewBinding implements Unbinder {
  private ReferralFragment target;

  /**
   * Untyped handles to the two clickable views, kept so unbind can detach their listeners after
   * the fragment's fields are cleared.
   */
  private View mCreditCardView;

  private View mButtonView;

  public ReferralFragment_ViewBinding(final ReferralFragment target, View source) {
    this.target = target;

    target.mHeader = Utils.findRequiredViewAsType(source, R.id.referral_titleView, "field 'mHeader'", ConstraintLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.referral_title, "field 'mTitle'", TextView.class);
    View view;
    // Clickable views are first found untyped and then cast for the field, because the listener is
    // set on the plain view; a view of the wrong type makes the cast throw with the field named in
    // the message.
    view = Utils.findRequiredView(source, R.id.referral_credit, "field 'mCreditCard' and method 'showCreditDialog'");
    target.mCreditCard = Utils.castView(view, R.id.referral_credit, "field 'mCreditCard'", CardView.class);
    mCreditCardView = view;
    // Debounced, so a quick double tap opens the credit dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCreditDialog();
      }
    });
    target.mCreditAmount = Utils.findRequiredViewAsType(source, R.id.referral_creditAmount, "field 'mCreditAmount'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.referral_subTitle, "field 'mSubTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.referral_description, "field 'mDescription'", TextView.class);
    target.mMoreInfoLayout = Utils.findRequiredViewAsType(source, R.id.referral_moreInfoLayout, "field 'mMoreInfoLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.referral_button, "field 'mButton' and method 'onShareClick'");
    target.mButton = Utils.castView(view, R.id.referral_button, "field 'mButton'", Button.class);
    mButtonView = view;
    // The same debouncing applies to the share action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, android.R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mErrorView'", ErrorView.class);
  }

  @Override
  public void unbind() {
    ReferralFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeader = null;
    target.mTitle = null;
    target.mCreditCard = null;
    target.mCreditAmount = null;
    target.mSubTitle = null;
    target.mDescription = null;
    target.mMoreInfoLayout = null;
    target.mButton = null;
    target.mProgressBar = null;
    target.mErrorView = null;

    // Detaching both listeners releases their references to the fragment.
    mCreditCardView.setOnClickListener(null);
    mCreditCardView = null;
    mButtonView.setOnClickListener(null);
    mButtonView = null;
  }
}
