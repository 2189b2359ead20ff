/*
 * Image view that keeps the width the superclass measures and forces the height to a fixed
 * fraction of it, so its aspect ratio ignores the height constraint.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.util.AttributeSet;

public class WideImageView extends ForegroundImageView {
    public WideImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = getMeasuredWidth();
        // For example, a width of 1080 gives 641.25, which rounds to 641.
        final int height = Math.round(width * 0.59375f); // height is 19/32 of the width
        setMeasuredDimension(width, height);
    }
}
