/*
 * Draws a run of text as a badge. The text sits on the badge_new_car drawable and is coloured from
 * the new_car colour state list, both resolved once against the given view's drawable state.
 * getSize reserves the text width plus the background's left and right padding, and draw fills
 * exactly that width, so layout and painting agree.
 */
package com.syvafen.android.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.style.ReplacementSpan;
import android.view.View;

import com.syvafen.android.R;

public class CarNewSpan extends ReplacementSpan {

  /**
   * Reused by every draw call rather than allocated each time.
   */
  private final Rect mBounds = new Rect();

  private final Drawable mBackground;
  private final int mTextColor;
  private final Rect mBackgroundPaddings = new Rect();
  private final int mBackgroundLateralPaddings;

  public CarNewSpan(View CarView) {
    mBackground = ContextCompat.getDrawable(CarView.getContext(), R.drawable.badge_new_car);
    // The state is captured only at construction, so later changes to the view's state do not
    // restyle an existing span.
    mBackground.setState(CarView.getDrawableState());
    mTextColor = ContextCompat.getColorStateList(CarView.getContext(), R.color.new_car)
        .getColorForState(CarView.getDrawableState(), Color.BLACK);

    mBackground.getPadding(mBackgroundPaddings);
    // For example, left padding 6 and right padding 6 add 12 px to the measured text width.
    mBackgroundLateralPaddings =
        Math.abs(mBackgroundPaddings.left) + Math.abs(mBackgroundPaddings.right);
  }

  @Override
  public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top,
      int y, int bottom, @NonNull Paint paint) {
    float textWidth = measureText(paint, text, start, end);
    // The background starts at x and extends padding.top above the line top and padding.bottom
    // below its bottom; its width matches getSize.
    mBounds.set(
        (int) x,
        top - mBackgroundPaddings.top,
        (int) (x + textWidth + mBackgroundLateralPaddings),
        bottom + mBackgroundPaddings.bottom);
    mBackground.setBounds(mBounds);
    mBackground.draw(canvas);
    paint.setColor(mTextColor);
    // Text is shifted right by the left padding so it sits inside the badge.
    canvas.drawText(text, start, end, x + mBackgroundPaddings.left, y, paint);
  }

  @Override public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
      FontMetricsInt fm) {
    // For example, text measuring 40.4 px with 12 px lateral padding reports 52. fm is left
    // untouched, so the line height comes from the text.
    return Math.round(measureText(paint, text, start, end)) + mBackgroundLateralPaddings;
  }

  private float measureText(Paint paint, CharSequence text, int start, int end) {
    return paint.measureText(text, start, end);
  }
}
