/*
 * Connects a RentalHeaderView to six TextViews found by id under a source view, and disconnects
 * them again. The constructor stores the target and fills its fields. unbind nulls those fields
 * and may be called only once per binding.
 */
package com.syvafen.android.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnorex.voiturelib.R;

public class RentalHeaderView_ViewBinding implements Unbinder {
  private RentalHeaderView target;

  public RentalHeaderView_ViewBinding(RentalHeaderView target, View source) {
    this.target = target;

    // In Butter Knife this lookup throws IllegalStateException if the id is missing or the view is
    // not a TextView, so a layout that lacks any of these six views fails right away.
    target.mCarTitleView = Utils.findRequiredViewAsType(source, R.id.car_title_view, "field 'mCarTitleView'", TextView.class);
    target.mStartTimeView = Utils.findRequiredViewAsType(source, R.id.start_time_view, "field 'mStartTimeView'", TextView.class);
    target.mEndTimeView = Utils.findRequiredViewAsType(source, R.id.end_time_view, "field 'mEndTimeView'", TextView.class);
    target.mDistanceView = Utils.findRequiredViewAsType(source, R.id.distance_view, "field 'mDistanceView'", TextView.class);
    target.mPriceView = Utils.findRequiredViewAsType(source, R.id.price_view, "field 'mPriceView'", TextView.class);
    target.mOwnerCutView = Utils.findRequiredViewAsType(source, R.id.owner_cut_view, "field 'mOwnerCutView'", TextView.class);
  }

  @Override
  public void unbind() {
    RentalHeaderView target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCarTitleView = null;
    target.mStartTimeView = null;
    target.mEndTimeView = null;
    target.mDistanceView = null;
    target.mPriceView = null;
    target.mOwnerCutView = null;
  }
}
