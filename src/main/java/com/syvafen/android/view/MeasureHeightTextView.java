package com.syvafen.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that tells the height its text takes at its width ({@link #getTextHeight()}), so a
 * parent can size itself from its texts before they are laid out. A gone view takes none.
 */
public class MeasureHeightTextView extends AppCompatTextView {

    public MeasureHeightTextView(Context context) {
        super(context);
    }

    public MeasureHeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getTextHeight() {
        if (getVisibility() == View.GONE) {
            return 0;
        }
        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        int widthSpec = width > 0
                ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }
}
