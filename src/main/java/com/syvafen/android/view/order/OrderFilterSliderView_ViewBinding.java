/*
 * Assigns an OrderFilterSliderView's seek bar and three labels from required children of the given
 * view, and clears those fields on unbind. Each lookup fails when the id is absent or the view has
 * another type, so the given view must contain all four ids.
 */
package com.syvafen.android.view.order;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class OrderFilterSliderView_ViewBinding implements Unbinder {
    private OrderFilterSliderView target;

    public OrderFilterSliderView_ViewBinding(OrderFilterSliderView target, View view) {
        this.target = target;
        target.mSeekBar = Utils.findRequiredViewAsType(view, R.id.orderFilterSliderSeekBar, "field 'mSeekBar'", SeekBar.class);
        target.mLabelView = Utils.findRequiredViewAsType(view, R.id.orderFilterSliderLabel, "field 'mLabelView'", TextView.class);
        target.mMaxValueView = Utils.findRequiredViewAsType(view, R.id.orderFilterSliderMaxValue, "field 'mMaxValueView'", TextView.class);
        target.mMinValueView = Utils.findRequiredViewAsType(view, R.id.orderFilterSliderMinValue, "field 'mMinValueView'", TextView.class);
    }

    @Override
    public void unbind() {
        // A second unbind throws, because the first call nulls the target reference before it
        // clears the fields.
        OrderFilterSliderView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mSeekBar = null;
        target.mLabelView = null;
        target.mMaxValueView = null;
        target.mMinValueView = null;
    }
}
