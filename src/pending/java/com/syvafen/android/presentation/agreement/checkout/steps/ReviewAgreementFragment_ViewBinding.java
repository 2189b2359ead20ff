/*
 * Gives ReviewAgreementFragment three clickable views (checkin review, photos and checkout
 * review), each forwarding a debounced click to its matching handler. The views are held here only
 * so that unbind can remove the listeners; the fragment receives no view fields. unbind runs once
 * and throws if called again.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class ReviewAgreementFragment_ViewBinding implements Unbinder {
  private ReviewAgreementFragment target;

  private View checkinReviewView;

  private View photosView;

  private View checkoutReviewView;

  public ReviewAgreementFragment_ViewBinding(final ReviewAgreementFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.checkin_review, "method 'onSeeCheckinReviewClick'");
    checkinReviewView = view;
    // Each handler calls through the final target parameter, not the field, so nulling the field
    // in unbind does not stop it; only removing the listener does.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeeCheckinReviewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.see_photos, "method 'onSeePhotosClick'");
    photosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeePhotosClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkout_review, "method 'onSeeCheckoutReviewClick'");
    checkoutReviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeeCheckoutReviewClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the listeners are removed, so a second call fails at the check
    // above.
    target = null;

    checkinReviewView.setOnClickListener(null);
    checkinReviewView = null;
    photosView.setOnClickListener(null);
    photosView = null;
    checkoutReviewView.setOnClickListener(null);
    checkoutReviewView = null;
  }
}
