/*
 * Binds MatchShowDriverFragment to its layout: seven required views are stored in fragment fields,
 * and three buttons are wired to onConfirmClick, onGetAnotherVehicleClick and
 * onModifyOrCancelClick through debouncing listeners. The buttons themselves are kept only in this
 * object, so unbind can null the fragment fields and then detach each listener. Calling unbind
 * twice throws.
 */
package com.syvafen.android.fragment.match;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.CarHeaderView;
import com.syvafen.android.view.ErrorView;
import com.syvafen.android.view.RentalHeaderView;
import com.syvafen.android.view.UserAboutView;
import com.syvafen.android.view.UserMessageView;

public class MatchShowDriverFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind.
   */
  private MatchShowDriverFragment target;

  /**
   * Held only so unbind can remove the listener; the fragment has no field for this button.
   */
  private View confirmView;

  private View getAnotherVehicleView;

  private View modifyOrCancelView;

  /**
   * target is final so the anonymous listeners below can call into it. A view id missing from the
   * layout makes the matching lookup throw.
   */
  public MatchShowDriverFragment_ViewBinding(final MatchShowDriverFragment target, View source) {
    this.target = target;

    target.mProgressView = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressView'");
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error, "field 'mErrorView'", ErrorView.class);
    target.mScrollView = Utils.findRequiredView(source, R.id.scrollView, "field 'mScrollView'");
    target.mRentalHeaderView = Utils.findRequiredViewAsType(source, R.id.rentalHeaderView, "field 'mRentalHeaderView'", RentalHeaderView.class);
    target.mUserMessageView = Utils.findRequiredViewAsType(source, R.id.userMessageView, "field 'mUserMessageView'", UserMessageView.class);
    target.mCarHeaderView = Utils.findRequiredViewAsType(source, R.id.carHeaderView, "field 'mCarHeaderView'", CarHeaderView.class);
    target.mUserAboutView = Utils.findRequiredViewAsType(source, R.id.userAboutView, "field 'mUserAboutView'", UserAboutView.class);
    // The description names only the method, because this view is not assigned to any fragment
    // field.
    View view = Utils.findRequiredView(source, R.id.confirmView, "method 'onConfirmClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
    // The local view variable is reused for each button; the binding field is what keeps each one.
    view = Utils.findRequiredView(source, R.id.getAnotherVehicleView, "method 'onGetAnotherVehicleClick'");
    getAnotherVehicleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetAnotherVehicleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.modifyOrCancelView, "method 'onModifyOrCancelClick'");
    modifyOrCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModifyOrCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    MatchShowDriverFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressView = null;
    target.mErrorView = null;
    target.mScrollView = null;
    target.mRentalHeaderView = null;
    target.mUserMessageView = null;
    target.mCarHeaderView = null;
    target.mUserAboutView = null;

    // Listeners are detached so the buttons no longer call into the fragment after unbind.
    confirmView.setOnClickListener(null);
    confirmView = null;
    getAnotherVehicleView.setOnClickListener(null);
    getAnotherVehicleView = null;
    modifyOrCancelView.setOnClickListener(null);
    modifyOrCancelView = null;
  }
}
