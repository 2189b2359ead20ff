/*
 * A button that keeps only a left drawable and draws it itself just before the centred text. It
 * shifts the text right to make room, instead of letting the framework pin the drawable to the
 * left edge. Both compound-drawable setters feed setLeftDrawable, which sizes the drawable to its
 * intrinsic bounds and applies the optional tint. onDraw and onMeasure then read that one field.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatButton;
import android.util.AttributeSet;

import com.zalnorex.voiturelib.R;

public class LeftDrawableAlignedButton extends AppCompatButton {

    private Drawable mLeftDrawable;
    private Integer mDrawableTint;

    public LeftDrawableAlignedButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    public LeftDrawableAlignedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                com.zalnorex.voiturelib.R.styleable.LeftDrawableAlignedButton, defStyleAttr, 0);

        if (a.hasValue(R.styleable.LeftDrawableAlignedButton_drawableTint)) {
            // hasValue guards the read, so mDrawableTint stays null, and no colour filter is
            // applied, unless the attribute is set.
            mDrawableTint = a.getColor(R.styleable.LeftDrawableAlignedButton_drawableTint, Color.MAGENTA);
        }
        a.recycle();
    }

    /**
     * Top, right and bottom are dropped and super is not called, so the text view itself draws no
     * compound drawables.
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        setLeftDrawable(left);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        setLeftDrawable(left == 0 ? null : ContextCompat.getDrawable(getContext(), left));
    }

    private void setLeftDrawable(Drawable drawable) {
        mLeftDrawable = drawable;
        if (mLeftDrawable == null) return;
        mLeftDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mLeftDrawable = drawable;

        if (mDrawableTint != null) {
            mLeftDrawable.setColorFilter(mDrawableTint, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLeftDrawable == null) {
            super.onDraw(canvas);
        } else {
            canvas.save();
            // Shifts the centred text right by half of the drawable width plus the padding.
            // Example: a 24px drawable with 8px padding moves the text 16px.
            canvas.translate((mLeftDrawable.getIntrinsicWidth() + getCompoundDrawablePadding()) / 2f, 0);
            super.onDraw(canvas);
            canvas.restore();

            final float textWidth = getPaint().measureText(getText().toString());
            // Places the drawable just left of where the unshifted centred text starts, and
            // centres it vertically. Example: width 200, height 48, text width 80 and a 24px
            // square drawable give left (200 - 80) / 2 - 24 = 36 and top (48 - 24) / 2 = 12.
            final float left = ((getWidth() - textWidth) / 2f) - mLeftDrawable.getIntrinsicWidth();
            final float top = (getHeight() - mLeftDrawable.getIntrinsicHeight()) / 2f;

            canvas.save();
            canvas.translate(left, top);
            mLeftDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mLeftDrawable != null) {
            // Grows the height when the drawable plus vertical padding is taller than the text
            // measure. Example: a measured 40, a 48px drawable and 8 + 8 padding give 64.
            final int measuredHeight = Math.max(getMeasuredHeight(),
                    mLeftDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom());
            setMeasuredDimension(getMeasuredWidth(), measuredHeight);
        }
    }
}
