/*
 * Connects a DateBottomSheet to its layout: the constructor looks up the tab layout, view pager
 * and coordinator layout by id and stores them in the sheet's fields, then routes clicks on the
 * confirm view to onConfirmClick through a DebouncingOnClickListener. unbind reverses this,
 * clearing the fields and the click listener.
 */
package com.syvafen.android.presentation.home.date;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class DateBottomSheet_ViewBinding implements Unbinder {
    private DateBottomSheet target;

    /**
     * Kept so unbind can detach the click listener from the confirm view.
     */
    private View view2131362731;

    public DateBottomSheet_ViewBinding(final DateBottomSheet target, View source) {
        this.target = target;

        View view;
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
        view = Utils.findRequiredView(source, R.id.confirm, "method 'onConfirmClick'");
        view2131362731 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirmClick();
            }
        });
    }

    @Override
    public void unbind() {
        DateBottomSheet target = this.target;
        // A second unbind throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mTabLayout = null;
        target.mViewPager = null;
        target.mCoordinatorLayout = null;

        this.view2131362731.setOnClickListener(null);
        this.view2131362731 = null;
    }
}
