package com.syvafen.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView for forms whose screens scroll to a field themselves
 * ({@code util.ScrollUtils.requestScrollTo}): a child taking the focus (an edit text tapped while
 * the keyboard opens) does not make it jump on its own.
 */
public class BetterScrollView extends ScrollView {

    public BetterScrollView(Context context) {
        super(context);
    }

    public BetterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BetterScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
