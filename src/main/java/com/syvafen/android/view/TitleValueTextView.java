/*
 * Shows a title and a value in two text views, and draws a thin line along the bottom edge. The
 * constructor wraps the context in the widget style, reads the title, value, line color and layout
 * from attributes, and inflates that layout into this view. It then keeps the android.R.id.text1
 * and text2 views for the setters and getters. onDraw paints the line only while willNotDraw is
 * false, and setBorderVisible switches that flag.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorex.voiturelib.R;

public class TitleValueTextView extends RelativeLayout {
    private final TextView mTitleView;
    private final TextView mTextView;
    private final Paint mLinePaint;

    public TitleValueTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleValueTextView(Context context, AttributeSet attrs, int defStyle) {
        // The style wrapper is applied before the superclass sees the context, so the attribute
        // read through getContext() below falls back to this widget style.
        super(new ContextThemeWrapper(context, R.style.Widget_Syvafen_TitleValueTextView), attrs, defStyle);

        TypedArray a = getContext()
                .obtainStyledAttributes(attrs, R.styleable.TitleValueTextView, defStyle, 0);
        String title = a.getString(R.styleable.TitleValueTextView_titleValueTitle);
        String text = a.getString(R.styleable.TitleValueTextView_titleValueText);
        int borderColor = a.getColor(R.styleable.TitleValueTextView_titleValueTitleBorderColor, Color.LTGRAY);
        // A replacement layout must still hold TextViews with the ids text1 and text2, or
        // findViewById returns null and the setText calls below throw.
        int layout = a.getResourceId(R.styleable.TitleValueTextView_titleValueTitleLayout, R.layout.view_title_value);
        a.recycle();

        inflate(getContext(), layout, this);

        mTitleView = findViewById(android.R.id.text1);
        mTitleView.setText(title);
        mTextView = findViewById(android.R.id.text2);
        mTextView.setText(text);

        // The stroke is one density-independent pixel, so at density 2.0 the line is 2 px thick.
        float density = context.getResources().getDisplayMetrics().density;
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(borderColor);
        mLinePaint.setStrokeWidth(density);
    }

    public void setTitle(final CharSequence title) {
        mTitleView.setText(title);
    }

    public void setValue(final CharSequence value) {
        mTextView.setText(value);
    }

    /** The title shown; with {@link #setTitle} it makes a Kotlin {@code title} property. */
    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    /** The value shown; with {@link #setValue} it makes a Kotlin {@code value} property. */
    public CharSequence getValue() {
        return mTextView.getText();
    }

    public void setBorderVisible(boolean visible) {
        setWillNotDraw(!visible);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke is centred on y, so moving it up by half its width keeps it inside the view:
        // with a height of 100 and a stroke of 2, y is 99 and the stroke covers 98 to 100.
        float y = getMeasuredHeight() - mLinePaint.getStrokeWidth() / 2f;
        canvas.drawLine(getPaddingStart(), y, getMeasuredWidth() - getPaddingEnd(), y, mLinePaint);
    }
}
