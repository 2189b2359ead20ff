/*
 * Text view that shows a FilterBadgeDrawable as its right-hand compound drawable. It can only be
 * built with attributes, for example from a layout.
 */
package com.syvafen.android.view;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.syvafen.android.drawable.FilterBadgeDrawable;

public class BadgeTextView extends AppCompatTextView {

    private final FilterBadgeDrawable mFilterBadgeDrawable;

    public BadgeTextView(Context context,
                         AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeTextView(Context context,
                         AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFilterBadgeDrawable = new FilterBadgeDrawable(context);
    }

    public void setBadgeText(String string) {
        mFilterBadgeDrawable.setBadgeText(string);
        // The drawable is reattached after the text change, so its bounds are reset to its current
        // intrinsic size.
        setCompoundDrawablesWithIntrinsicBounds(
                null, null, mFilterBadgeDrawable, null);
        invalidate();
    }
}
