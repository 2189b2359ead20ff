/*
 * Connects an AbstractOnboardingActivity to its layout. The constructor looks up the pager, the
 * indicator and the two action views by id, stores them in the activity's fields, and routes
 * clicks on the action views to onFinishClick and onNextClick. unbind reverses this exactly once;
 * a second call throws.
 */
package com.syvafen.android.activity;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

import me.relex.circleindicator.CircleIndicator;

public class AbstractOnboardingActivity_ViewBinding implements Unbinder {
  private AbstractOnboardingActivity target;

  private View view2131361799;

  private View view2131361800;

  public AbstractOnboardingActivity_ViewBinding(final AbstractOnboardingActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails when the id is absent or of the wrong type, and the quoted text names the
    // field in that error.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mCircleIndicator = Utils.findRequiredViewAsType(source, R.id.circle_indicator, "field 'mCircleIndicator'", CircleIndicator.class);
    view = Utils.findRequiredView(source, R.id.action_finish, "field 'mActionFinish' and method 'onFinishClick'");
    target.mActionFinish = view;
    view2131361799 = view;
    // The debouncing listener filters rapid repeated clicks, so a quick double tap does not run
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFinishClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_next, "field 'mActionNext' and method 'onNextClick'");
    target.mActionNext = view;
    view2131361800 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNextClick();
      }
    });
  }

  @Override
  public void unbind() {
    AbstractOnboardingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at the check above instead of touching the
    // fields again.
    this.target = null;

    target.mViewPager = null;
    target.mCircleIndicator = null;
    target.mActionFinish = null;
    target.mActionNext = null;

    // The kept view references let the listeners be removed even though the activity's fields are
    // already null.
    view2131361799.setOnClickListener(null);
    view2131361799 = null;
    view2131361800.setOnClickListener(null);
    view2131361800 = null;
  }
}
