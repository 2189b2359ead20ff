/*
 * Binds the check-steps activity's step image, instructions, view pager, toolbar, page indicator,
 * app bar, coordinator and header views into its fields, and hooks the bottom next button to
 * onNext. Unbind clears those fields, detaches the listener and throws if called again.
 */
package com.syvafen.android.presentation.agreement.common;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.presentation.common.CirclePagerIndicator;
import com.ixsafen.android.sdk.capture.base.R;

public class AbstractCheckStepsActivity_ViewBinding implements Unbinder {
  private AbstractCheckStepsActivity target;

  /**
   * Holds the bottom next button, which has no field in the activity and is bound only for its
   * click, so this is the one reference unbind can use to remove the listener.
   */
  private View view2131361868;

  public AbstractCheckStepsActivity_ViewBinding(final AbstractCheckStepsActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws at construction with the quoted field description if its id is
    // missing from the layout or the view has another type.
    target.mStepDrawable = Utils.findRequiredViewAsType(source, com.syvafen.android.R.id.step_drawable, "field 'mStepDrawable'", ImageView.class);
    target.mStepInstructions = Utils.findRequiredViewAsType(source, com.syvafen.android.R.id.step_instructions, "field 'mStepInstructions'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, com.syvafen.android.R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    // R is imported from com.ixsafen.android.sdk.capture.base, so toolbar resolves through that
    // class. Every other id here is written as com.syvafen.android.R. Changing the import changes
    // which toolbar id is looked up.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, com.syvafen.android.R.id.page_indicator, "field 'mPageIndicator'", CirclePagerIndicator.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, com.syvafen.android.R.id.appbar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, com.syvafen.android.R.id.main_content, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mHeaderView = Utils.findRequiredView(source, com.syvafen.android.R.id.header_view, "field 'mHeaderView'");
    view = Utils.findRequiredView(source, com.syvafen.android.R.id.bottom_next_button, "method 'onNext'");
    view2131361868 = view;
    // Debouncing ignores rapid repeat taps so one quick double tap does not fire onNext twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
  }

  @Override
  public void unbind() {
    AbstractCheckStepsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStepDrawable = null;
    target.mStepInstructions = null;
    target.mViewPager = null;
    target.mToolbar = null;
    target.mPageIndicator = null;
    target.mAppBarLayout = null;
    target.mCoordinatorLayout = null;
    target.mHeaderView = null;

    // The anonymous listener holds the final target, so without detaching it the activity would
    // stay reachable from this view after unbind.
    view2131361868.setOnClickListener(null);
    view2131361868 = null;
  }
}
