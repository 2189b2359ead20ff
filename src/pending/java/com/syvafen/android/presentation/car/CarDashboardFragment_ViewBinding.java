/*
 * Routes clicks on the add_photo view to the CarDashboardFragment's onAddPhotoClick through a
 * DebouncingOnClickListener, keeping the view so unbind can later detach it.
 */
package com.syvafen.android.presentation.car;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public final class CarDashboardFragment_ViewBinding implements Unbinder {
    private CarDashboardFragment target;

    private View view2131361919;

    public CarDashboardFragment_ViewBinding(final CarDashboardFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.add_photo, "method 'onAddPhotoClick'");
        view2131361919 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddPhotoClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because the first call nulls target; removing the click listener
        // stops the view from calling into the fragment.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;


        this.view2131361919.setOnClickListener(null);
        this.view2131361919 = null;
    }
}
