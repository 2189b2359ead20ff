package com.syvafen.android.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * A checkable row showing a title and, on a second, smaller line, an optional subtitle, with the
 * check mark the layout or the caller sets (setCheckMarkDrawable).
 */
public class CheckedTextView extends AppCompatCheckedTextView {

    private static final float SUBTITLE_RELATIVE_SIZE = 0.85f;

    private CharSequence mTitle;
    private CharSequence mSubtitle;

    public CheckedTextView(Context context) {
        this(context, null);
    }

    public CheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkedTextViewStyle);
    }

    public CheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTitle = getText();
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        bindText();
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    /** A null or empty subtitle leaves the title alone on its line. */
    public void setSubtitle(CharSequence subtitle) {
        mSubtitle = subtitle;
        bindText();
    }

    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    private void bindText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (mTitle != null) {
            text.append(mTitle);
        }
        if (!TextUtils.isEmpty(mSubtitle)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            int start = text.length();
            text.append(mSubtitle);
            text.setSpan(new RelativeSizeSpan(SUBTITLE_RELATIVE_SIZE), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }
}
