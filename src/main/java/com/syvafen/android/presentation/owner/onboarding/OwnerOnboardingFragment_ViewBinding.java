/*
 * Connects the onboarding fragment's view fields to views in its layout and routes taps on the
 * add-my-car button to onAddMyCarClick; unbind clears every field and the click listener again.
 */
package com.syvafen.android.presentation.owner.onboarding;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixsafen.android.sdk.capture.base.R;

import me.relex.circleindicator.CircleIndicator;

public class OwnerOnboardingFragment_ViewBinding implements Unbinder {
  private OwnerOnboardingFragment target;

  private View mButtonView;

  @UiThread
  public OwnerOnboardingFragment_ViewBinding(final OwnerOnboardingFragment target, View source) {
    this.target = target;

    View view;
    // Optional lookups leave a field null when the view is missing instead of throwing, which is
    // why the fragment checks the pager, stub and indicator for null.
    target.mViewPager = Utils.findOptionalViewAsType(source, 2131362509, "field 'mViewPager'", ViewPager.class);
    target.mOnboardingViewStub = Utils.findOptionalViewAsType(source, 2131362819, "field 'mOnboardingViewStub'", ViewStub.class);
    target.mOnboardingLayout = source.findViewById(2131362305);
    target.mCircleIndicator = Utils.findOptionalViewAsType(source, 2131362511, "field 'mCircleIndicator'", CircleIndicator.class);
    target.mToolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = source.findViewById(2131361826);
    target.mButton = Utils.castView(view, 2131361826, "field 'mButton'", Button.class);
    // The listener is attached only when the button exists, and the view is kept so that unbind
    // can detach it.
    if (view != null) {
      mButtonView = view;
      // The debouncing listener ignores clicks that follow a handled one before the main thread
      // runs again, so a quick double tap runs onAddMyCarClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onAddMyCarClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    OwnerOnboardingFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mOnboardingViewStub = null;
    target.mOnboardingLayout = null;
    target.mCircleIndicator = null;
    target.mToolbar = null;
    target.mButton = null;

    if (mButtonView != null) {
      mButtonView.setOnClickListener(null);
      mButtonView = null;
    }
  }
}
