/*
 * Connects an OrderHeaderView to its start time, end time and distance text views under the source
 * view, and clears those fields again on unbind.
 */
package com.syvafen.android.view;

import android.view.View;
import android.widget.TextView;

import com.zalnorex.voiturelib.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OrderHeaderView_ViewBinding implements Unbinder {
  private OrderHeaderView target;

  public OrderHeaderView_ViewBinding(OrderHeaderView target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing or the view is not a
    // TextView.
    target.mStartTimeView = Utils.findRequiredViewAsType(source, R.id.order_summary_header_startTime, "field 'mStartTimeView'", TextView.class);
    target.mEndTimeView = Utils.findRequiredViewAsType(source, R.id.order_summary_header_endTime, "field 'mEndTimeView'", TextView.class);
    target.mDistanceView = Utils.findRequiredViewAsType(source, R.id.order_summary_header_distance, "field 'mDistanceView'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderHeaderView target = this.target;
    // Unbinding twice throws, because the first call sets the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStartTimeView = null;
    target.mEndTimeView = null;
    target.mDistanceView = null;
  }
}
