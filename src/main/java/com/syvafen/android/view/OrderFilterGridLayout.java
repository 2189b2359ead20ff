/*
 * A three-column grid. After the normal grid measurement, it measures each child again at exactly
 * one third of the given width. It also writes that width and a weighted column spec into each
 * child's layout params.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class OrderFilterGridLayout extends GridLayout {

  public OrderFilterGridLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setColumnCount(3);
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    super.onMeasure(widthSpec, heightSpec);

    // force the cells to be a third of the parent width
    int parentWidth = MeasureSpec.getSize(widthSpec);
    int columnWidth = parentWidth / getColumnCount();

    final int childCount = getChildCount();
    if (childCount > 0) {
      for (int i = 0; i < childCount; i++) {
        View child = getChildAt(i);
        // With a 360 px width, each child is measured at exactly 120 px wide. Its height wraps its
        // content within the parent's height spec.
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), 0, columnWidth), getChildMeasureSpec(heightSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT));
        GridLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
        lp.columnSpec = GridLayout.spec(UNDEFINED, 1f);
        lp.width = columnWidth;
        child.setLayoutParams(lp);
      }
    }
  }
}
