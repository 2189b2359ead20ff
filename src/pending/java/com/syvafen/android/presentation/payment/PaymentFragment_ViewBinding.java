/*
 * Fills the payment screen's view fields from its layout and wires four click targets to the
 * fragment: the next button, payment methods, coupon code and the CDW entry. Every lookup is
 * required, so a missing view or a wrong type throws during binding. The four clickable views are
 * also kept in fields so that unbind can remove their listeners after it nulls every bound field.
 */
package com.syvafen.android.presentation.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.view.CheckBoxInfoView;
import com.syvafen.android.view.ErrorView;
import com.syvafen.android.view.ItemSectionTextView;
import com.syvafen.android.view.OrderCarHeaderView;
import com.syvafen.android.view.TitleValueTextView;

public class PaymentFragment_ViewBinding implements Unbinder {
  private PaymentFragment target;

  /**
   * These four hold the views whose listeners unbind has to remove; the target's fields alone
   * would no longer reach them once nulled.
   */
  private View buttonProgressBarView;

  private View paymentMethodsButtonView;

  private View couponCodeButtonView;

  private View cdwButtonView;

  @UiThread
  public PaymentFragment_ViewBinding(final PaymentFragment target, View source) {
    this.target = target;

    View view;
    target.mProgressBar = Utils.findRequiredViewAsType(source, android.R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, 2131362710, "field 'mScrollView'", ScrollView.class);
    target.mNextLayout = Utils.findRequiredViewAsType(source, 2131362552, "field 'mNextLayout'", LinearLayout.class);
    // The view is fetched once and cast separately because the same view both fills a field and
    // receives the click listener; the description names both for the exception message.
    view = Utils.findRequiredView(source, 2131362551, "field 'mButtonProgressBar' and method 'onNextButtonClick'");
    target.mButtonProgressBar = Utils.castView(view, 2131362551, "field 'mButtonProgressBar'", ButtonProgressBar.class);
    buttonProgressBarView = view;
    // ButtonProgressBar overrides setOnClickListener, so this listener lands on its inner button
    // rather than on the frame; taps are debounced before onNextButtonClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClick();
      }
    });
    // The remaining lookups here only fill fields, and none of these views gets a listener.
    target.mDeposit = Utils.findRequiredViewAsType(source, 2131362539, "field 'mDeposit'", ItemSectionTextView.class);
    target.mDepositLayout = Utils.findRequiredViewAsType(source, 2131362540, "field 'mDepositLayout'", LinearLayout.class);
    target.mOrderCarHeaderView = Utils.findRequiredViewAsType(source, 2131362519, "field 'mOrderCarHeaderView'", OrderCarHeaderView.class);
    target.mCdwPrice = Utils.findRequiredViewAsType(source, 2131362528, "field 'mCdwPrice'", TitleValueTextView.class);
    target.mRentalPrice = Utils.findRequiredViewAsType(source, 2131362553, "field 'mRentalPrice'", TitleValueTextView.class);
    target.mCreditPrice = Utils.findRequiredViewAsType(source, 2131362535, "field 'mCreditPrice'", TitleValueTextView.class);
    target.mCouponPrice = Utils.findRequiredViewAsType(source, 2131362530, "field 'mCouponPrice'", TitleValueTextView.class);
    target.mCouponInfo = Utils.findRequiredViewAsType(source, 2131362534, "field 'mCouponInfo'", TextView.class);
    // Same fetch, cast and listener pattern as the next button, here routed to
    // onPaymentMethodsClick.
    view = Utils.findRequiredView(source, 2131362529, "field 'mPaymentMethodsButton' and method 'onPaymentMethodsClick'");
    target.mPaymentMethodsButton = Utils.castView(view, 2131362529, "field 'mPaymentMethodsButton'", TextView.class);
    paymentMethodsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentMethodsClick();
      }
    });
    target.mTerms = Utils.findRequiredViewAsType(source, 2131362554, "field 'mTerms'", CheckBoxInfoView.class);
    target.mComplete = Utils.findRequiredViewAsType(source, 2131362541, "field 'mComplete'", TextView.class);
    // Coupon code taps go through the same debounced listener to onCouponCodeClick.
    view = Utils.findRequiredView(source, 2131362532, "field 'mCouponCodeButton' and method 'onCouponCodeClick'");
    target.mCouponCodeButton = Utils.castView(view, 2131362532, "field 'mCouponCodeButton'", Button.class);
    couponCodeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCouponCodeClick();
      }
    });
    // The CDW entry is bound as a TextView but wired like the buttons, with clicks routed to
    // onCdwClick.
    view = Utils.findRequiredView(source, 2131362521, "field 'mCdwButton' and method 'onCdwClick'");
    target.mCdwButton = Utils.castView(view, 2131362521, "field 'mCdwButton'", TextView.class);
    cdwButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCdwClick();
      }
    });
    target.mCardReminder = Utils.findRequiredViewAsType(source, 2131362520, "field 'mCardReminder'", TextView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, 2131362189, "field 'mErrorView'", ErrorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentFragment target = this.target;
    // A second unbind throws, since target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to this view hierarchy.
    target.mProgressBar = null;
    target.mScrollView = null;
    target.mNextLayout = null;
    target.mButtonProgressBar = null;
    target.mDeposit = null;
    target.mDepositLayout = null;
    target.mOrderCarHeaderView = null;
    target.mCdwPrice = null;
    target.mRentalPrice = null;
    target.mCreditPrice = null;
    target.mCouponPrice = null;
    target.mCouponInfo = null;
    target.mPaymentMethodsButton = null;
    target.mTerms = null;
    target.mComplete = null;
    target.mCouponCodeButton = null;
    target.mCdwButton = null;
    target.mCardReminder = null;
    target.mErrorView = null;

    // Clearing the next button's listener goes through the same override, so it is the inner
    // button of ButtonProgressBar that is released.
    buttonProgressBarView.setOnClickListener(null);
    buttonProgressBarView = null;
    paymentMethodsButtonView.setOnClickListener(null);
    paymentMethodsButtonView = null;
    couponCodeButtonView.setOnClickListener(null);
    couponCodeButtonView = null;
    cdwButtonView.setOnClickListener(null);
    cdwButtonView = null;
  }
}
