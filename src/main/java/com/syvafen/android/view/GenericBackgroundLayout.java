package com.syvafen.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of a generic list row that carries the row's background colour (the adapter colours
 * it instead of the whole item view when the layout has one).
 */
public class GenericBackgroundLayout extends FrameLayout {

    public GenericBackgroundLayout(Context context) {
        super(context);
    }

    public GenericBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenericBackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
