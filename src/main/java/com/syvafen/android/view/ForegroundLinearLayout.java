package com.syvafen.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that draws the foreground its layout gives it (android:foreground, e.g. a
 * selectable-item ripple) over its children, so that a whole row shows the touch feedback.
 */
public class ForegroundLinearLayout extends LinearLayout {

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows or hides the foreground over the children (e.g. an "add photos" overlay on an empty
     * photo grid); the drawable is kept, only made transparent.
     */
    public void setForegroundVisible(boolean visible) {
        Drawable foreground = getForeground();
        if (foreground != null) {
            foreground.setAlpha(visible ? 255 : 0);
            invalidate();
        }
    }
}
