package com.syvafen.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An {@link com.syvafen.android.view.ForegroundImageView} that sizes itself to always fit in a square.
 */
public class SquareImageView extends ForegroundImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height follows the measured width: 200 px wide gives 200 x 200.
        final int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }

}
