/*
 * Routes clicks on the filters_button view to the CarIndexHeader's onFilterClick through a
 * DebouncingOnClickListener, keeping the view so unbind can later detach it.
 */
package com.syvafen.android.presentation.car.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public final class CarIndexHeader_ViewBinding implements Unbinder {
    private CarIndexHeader target;

    private View view2131361946;

    public CarIndexHeader_ViewBinding(final CarIndexHeader target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.filters_button, "method 'onFilterClick'");
        view2131361946 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFilterClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because the first call nulls target; removing the click listener
        // stops the view from calling into the header.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;


        this.view2131361946.setOnClickListener(null);
        this.view2131361946 = null;
    }
}
