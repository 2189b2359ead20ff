/*
 * Binds OrderActivity's toolbar, next button and two progress views, and routes clicks on the next
 * button to onNext. The button's view is also kept in its own field so that unbind can detach the
 * listener after clearing the activity's fields.
 */
package com.syvafen.android.activity.order;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.view.OrderPicksButton;
import com.ixsafen.android.sdk.capture.base.R;

public class OrderActivity_ViewBinding implements Unbinder {
  private OrderActivity target;

  private View bottomBarNextView;

  public OrderActivity_ViewBinding(final OrderActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // One lookup serves both the field and the click handler, so the cast and the listener apply
    // to the same view.
    view = Utils.findRequiredView(source, 2131361868, "field 'mBottomBarNext' and method 'onNext'");
    target.mBottomBarNext = Utils.castView(view, 2131361868, "field 'mBottomBarNext'", OrderPicksButton.class);
    bottomBarNextView = view;
    // DebouncingOnClickListener drops clicks that follow an accepted one before the next frame, so
    // a quick double tap calls onNext once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNext();
      }
    });
    target.mHorizontalProgress = Utils.findRequiredView(source, android.R.id.progress, "field 'mHorizontalProgress'");
    target.mProgress = Utils.findRequiredView(source, 2131362500, "field 'mProgress'");
  }

  @Override
  public void unbind() {
    OrderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mBottomBarNext = null;
    target.mHorizontalProgress = null;
    target.mProgress = null;

    // Removing the listener drops the reference it holds to the activity.
    bottomBarNextView.setOnClickListener(null);
    bottomBarNextView = null;
  }
}
