package com.syvafen.android.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * A CoordinatorLayout behavior (set with {@code app:layout_behavior}) for a bar that slides out of
 * sight while the content scrolls on, and comes back as soon as it scrolls back. Sliding on scroll
 * can be turned off ({@link #setCanHideOnScroll}, when the content fits on screen); {@link #hide}
 * and {@link #show} move the bar whatever that setting.
 * The bar slides out by the nearer edge of its parent: down when it sits in the lower half, up
 * otherwise.
 */
public class QuickReturnFooterBehavior extends CoordinatorLayout.Behavior<View> {

    private static final long ANIMATION_DURATION = 200L;

    private boolean mCanHideOnScroll = true;
    private boolean mHidden;

    public QuickReturnFooterBehavior() {
    }

    public QuickReturnFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canHideOnScroll() {
        return mCanHideOnScroll;
    }

    public void setCanHideOnScroll(boolean canHideOnScroll) {
        mCanHideOnScroll = canHideOnScroll;
    }

    public void hide(View child) {
        mHidden = true;
        child.animate().cancel();
        child.animate().translationY(hiddenTranslation(child)).setDuration(ANIMATION_DURATION).start();
    }

    public void show(View child) {
        mHidden = false;
        child.animate().cancel();
        child.animate().translationY(0f).setDuration(ANIMATION_DURATION).start();
    }

    private float hiddenTranslation(View child) {
        int height = child.getHeight();
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            height += margins.topMargin + margins.bottomMargin;
        }
        View parent = (View) child.getParent();
        boolean atBottom = parent != null && child.getTop() + child.getHeight() / 2 > parent.getHeight() / 2;
        return atBottom ? height : -height;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (dy > 0 && mCanHideOnScroll && !mHidden) {
            hide(child);
        } else if (dy < 0 && mHidden) {
            show(child);
        }
    }
}
