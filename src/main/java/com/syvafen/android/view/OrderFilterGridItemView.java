/*
 * A text view that flips its own selected state on each click. While selected it tints its
 * compound drawables with an accent color, and otherwise with a default color; the colors come
 * from the view's attributes and default to red and black.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zalnorex.voiturelib.R;

public class OrderFilterGridItemView extends AppCompatTextView {

  private final int mAccentColor;
  private final int mDefaultColor;

  public OrderFilterGridItemView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OrderFilterGridItemView);
    mAccentColor = a.getColor(R.styleable.OrderFilterGridItemView_filterItemColorAccent, Color.RED);
    mDefaultColor = a.getColor(R.styleable.OrderFilterGridItemView_filterItemColor, Color.BLACK);
    a.recycle();

    setOnClickListener((v -> OrderFilterGridItemView.this.setSelected(!isSelected())));
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    // A selection change refreshes the drawable state, so this runs after each toggle and keeps
    // the tint matched to the selection.
    applyTint(isSelected() ? mAccentColor : mDefaultColor);
  }

  private void applyTint(int color) {
    final Drawable[] drawable = getCompoundDrawables();
    for (Drawable aDrawable : drawable) {
      if (aDrawable != null) {
        // mutate keeps the tint from reaching other views that share this drawable's state, and
        // SRC_ATOP recolors only the drawable's opaque pixels.
        aDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
      }
    }
  }
}
