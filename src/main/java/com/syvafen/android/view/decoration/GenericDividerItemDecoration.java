/*
 * Reserves space under each row that gets a divider and paints the divider into that space.
 * getItemOffsets and onDraw both ask hasDividerBelow, so the room left and the divider drawn agree
 * row by row. The Drawable comes either from the theme's listDivider attribute or from a
 * subclass's constructor.
 */
package com.syvafen.android.view.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider (android:listDivider) under every row of a vertical list but the
 * last one, and leaves room for it.
 */
public class GenericDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public GenericDividerItemDecoration(Context context) {
        // With a one-element attribute array, listDivider sits at index 0. recycle hands the
        // TypedArray back, so it has to come after getDrawable.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    protected GenericDividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    private boolean hasDividerBelow(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        // A row being removed reports NO_POSITION. The count comes from the State, so with 5 items
        // only positions 0 to 3 get a divider.
        return mDivider != null && position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (hasDividerBelow(view, parent, state)) {
            // The room left is the drawable's intrinsic height, the same height onDraw gives it,
            // so the divider fills the gap exactly.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDividerBelow(child, parent, state)) {
                continue;
            }
            // The row's bottom margin and translationY are added, so the divider sits under the
            // row and follows it while it is animated.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                    + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(canvas);
        }
    }
}
