/*
 * Fills the view fields of OrderFormView from the given source view and clears them again on
 * unbind. Every lookup is required, so a layout missing one of the five ids fails during binding
 * rather than leaving a null field.
 */
package com.syvafen.android.view.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OrderFormView_ViewBinding implements Unbinder {
    private OrderFormView target;

    public OrderFormView_ViewBinding(OrderFormView target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'mTitleView'", TextView.class);
        target.mTextView = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'mTextView'", TextView.class);
        target.mDrawableLeftView = Utils.findRequiredViewAsType(source, android.R.id.icon1, "field 'mDrawableLeftView'", ImageView.class);
        target.mDrawableRightView = Utils.findRequiredViewAsType(source, android.R.id.icon2, "field 'mDrawableRightView'", ImageView.class);
        // The progress view is looked up as a plain View, so any view type works for that id.
        target.mProgressBar = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressBar'");
    }

    @Override
    public void unbind() {
        OrderFormView target = this.target;
        // Bindings can be cleared once; a second unbind throws because target was nulled the first
        // time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mTextView = null;
        target.mDrawableLeftView = null;
        target.mDrawableRightView = null;
        target.mProgressBar = null;
    }
}
