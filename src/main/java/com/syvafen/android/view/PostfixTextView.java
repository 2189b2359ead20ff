/*
 * Shows a prefix followed by a postfix on one line, shortening only the prefix with a trailing
 * ellipsis so the postfix stays whole within the text area. setPrefix and setPostfix measure their
 * text with the view's paint. onSizeChanged records the area left for text. Each of these then
 * calls onTextMeasured to place both pieces inside that area and bindText to build the displayed
 * string. The gap kept beside the postfix is the measured width of one "_" glyph.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

public class PostfixTextView extends AppCompatTextView {

    private CharSequence mPrefix = "";
    private CharSequence mPostfix = "";

    /**
     * Holds the measured prefix bounds; once a size is known, onTextMeasured turns it into the
     * slot the prefix may fill, which can be narrower than mPrefixWidth.
     */
    private final Rect mPrefixBounds = new Rect();
    private final Rect mPostfixBounds = new Rect();
    /**
     * Stays empty until the first onSizeChanged, and layout is skipped while it is empty.
     */
    private final Rect mContentBounds = new Rect();

    /**
     * Kept apart from mPrefixBounds because onTextMeasured moves and clips that rect, while
     * bindText needs the full width to decide whether to ellipsize.
     */
    private int mPrefixWidth;

    private final int mExtraWidth;

    public PostfixTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostfixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mPrefixBounds is only scratch space here; setPrefix overwrites it later.
        getTextBound("_", getPaint(), mPrefixBounds);
        mExtraWidth = mPrefixBounds.width();
    }

    public void setPrefix(CharSequence prefix) {
        mPrefix = prefix;
        getTextBound(mPrefix, getPaint(), mPrefixBounds);
        mPrefixWidth = mPrefixBounds.width();

        // Measuring comes first, then layout, then binding, because bindText reads the slot that
        // onTextMeasured computes.
        onTextMeasured();
        bindText();
    }

    public void setPostfix(CharSequence postfix) {
        mPostfix = postfix;
        getTextBound(mPostfix, getPaint(), mPostfixBounds);
        onTextMeasured();
        bindText();
    }

    /**
     * Places the prefix at the content's top-left and the postfix right after it; if the postfix
     * would cross the right edge minus the gap, it is pinned to the right and the prefix slot ends
     * one gap before it.
     */
    private void onTextMeasured() {
        if (mContentBounds.isEmpty()) {
            // Before a size is known the bounds stay as measured, so bindText finds the prefix
            // fits and shows it unshortened.
            return;
        }
        mPrefixBounds.offsetTo(mContentBounds.left, mContentBounds.top);
        mPrefixBounds.right = mPrefixBounds.left + mPrefixWidth;
        mPostfixBounds.offsetTo(mPrefixBounds.right, mContentBounds.top);

        // Example: content 0..300, gap 10, prefix 250, postfix 80 gives postfix right 330 > 290,
        // so the postfix starts at 300-80-10=210 and the prefix slot ends at 200.
        if (mPostfixBounds.right > mContentBounds.right - mExtraWidth) {
            mPostfixBounds.offsetTo(mContentBounds.right - mPostfixBounds.width() - mExtraWidth, mContentBounds.top);
            mPrefixBounds.right = mPostfixBounds.left - mExtraWidth;
        }
    }

    private void bindText() {
        if (TextUtils.isEmpty(mPrefix) && TextUtils.isEmpty(mPostfix)) {
            // With both parts empty, setText is not called and the current text stays.
            return;
        }

        // Check if the prefix can be fully displayed.
        CharSequence prefix =
                mPrefixWidth > mPrefixBounds.width()
                        ? TextUtils.ellipsize(
                        mPrefix, getPaint(), mPrefixBounds.width(), TextUtils.TruncateAt.END)
                        : mPrefix;

        // Only the prefix can be shortened; the postfix is always added in full.
        setText(TextUtils.concat(prefix, mPostfix));
    }

    private void getTextBound(CharSequence text, Paint paint, Rect outRect) {
        // Empty or null text gives an empty rect with width 0, so Paint.getTextBounds is never
        // called with an empty range.
        if (TextUtils.isEmpty(text)) {
            outRect.setEmpty();
        } else {
            paint.getTextBounds(text.toString(), 0, text.length(), outRect);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The content area starts as the view size minus its padding.
        mContentBounds.set(getPaddingLeft(),
                getPaddingTop(),
                w - getPaddingRight(),
                h - getPaddingBottom());

        // The array is ordered left, top, right, bottom, and each present drawable takes its own
        // size plus the drawable padding from that side.
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] != null) {
            mContentBounds.left += drawables[0].getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        if (drawables[1] != null) {
            mContentBounds.top += drawables[1].getIntrinsicHeight() + getCompoundDrawablePadding();
        }
        if (drawables[2] != null) {
            mContentBounds.right -= drawables[2].getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        if (drawables[3] != null) {
            mContentBounds.bottom -= drawables[3].getIntrinsicHeight() + getCompoundDrawablePadding();
        }
        // A resize can change the room left for the prefix, so layout and text are redone.
        onTextMeasured();
        bindText();
    }
}
