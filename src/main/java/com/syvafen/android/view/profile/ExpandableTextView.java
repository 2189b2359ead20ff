/*
 * TextView that animates its height between a collapsed state, limited by the max lines read at
 * construction, and a fully expanded state. expand measures the collapsed and unbounded heights
 * and animates the layout height between them. collapse animates back to the stored collapsed
 * height. Both restore WRAP_CONTENT at the end and use mAnimating to refuse a new expand or
 * collapse while an animation runs. A global layout listener calls isExplandable after each
 * layout, so the view is clickable, with a selectable background, only when its text is cut off or
 * longer than five lines.
 */
package com.syvafen.android.view.profile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalnorex.voiturelib.R;

import java.util.ArrayList;
import java.util.List;

public class ExpandableTextView extends AppCompatTextView {

    private TimeInterpolator mExpandInterpolator;
    private TimeInterpolator mCollapseInterpolator;

    private long mAnimationDuration;
    private boolean mAnimating;
    private boolean mExpanded;
    /**
     * Height measured at the start of the last expand; collapse animates back to this value.
     */
    private int mCollapsedHeight;

    /**
     * Captured once from the XML or style line limit; a negative value disables both expand and
     * collapse.
     */
    private final int mMaxLines;
    private final List<OnExpandListener> mOnExpandListeners;
    /**
     * Kept in a field so the same listener instance can be removed and added again as the view
     * attaches and detaches.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = () -> isExplandable(this);

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView, defStyle, 0);

        // animation duration in milliseconds
        mAnimationDuration = attributes.getInt(R.styleable.ExpandableTextView_expandAnimationDuration, 100);

        attributes.recycle();

        mMaxLines = getMaxLines();

        mOnExpandListeners = new ArrayList<>();

        mExpandInterpolator = new AccelerateDecelerateInterpolator();
        mCollapseInterpolator = new AccelerateDecelerateInterpolator();

        final ViewTreeObserver treeObserver = this.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewTreeObserver treeObserver = getViewTreeObserver();
        // Removing first stops the listener from being registered twice on this observer, since
        // the constructor may already have added it.
        treeObserver.removeOnGlobalLayoutListener(mLayoutListener);
        treeObserver.addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    public int getMaxLines() {
        return super.getMaxLines();
    }

    public boolean toggle() {
        return mExpanded ? collapse() : expand();
    }

    public boolean expand() {
        // Returns false without any change when already expanded, while an animation is running,
        // or when no line limit was set.
        if (!mExpanded && !mAnimating && mMaxLines >= 0) {
            mAnimating = true;
            notifyOnExpand();
            // Measures at the current exact width with unbounded height, which gives the natural
            // height under the current line limit.
            measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mCollapsedHeight = getMeasuredHeight();

            // The limit stays at MAX_VALUE for as long as the view is expanded; only the end of
            // collapse restores mMaxLines.
            setMaxLines(Integer.MAX_VALUE);

            // measure again to get the full expanded height
            measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            // For example, a collapsed height of 120 px and an expanded height of 300 px make the
            // layout height step from 120 to 300 over mAnimationDuration.
            ValueAnimator animator = ValueAnimator.ofInt(
                    mCollapsedHeight,
                    this.getMeasuredHeight()
            );
            animator.addUpdateListener(value -> {
                ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                layoutParams.height = (int) value.getAnimatedValue();
                this.setLayoutParams(layoutParams);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    // Going back to WRAP_CONTENT lets the view follow later text or width changes
                    // instead of keeping the last animated pixel height.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ExpandableTextView.this.setLayoutParams(layoutParams);
                    mExpanded = true;
                    mAnimating = false;
                }
            });
            animator.setInterpolator(mExpandInterpolator);
            animator.setDuration(mAnimationDuration).start();
            return true;
        } else {
            return false;
        }
    }

    public boolean collapse() {
        // Same guards as expand, but the view must currently be expanded.
        if (mExpanded && !mAnimating && mMaxLines >= 0) {
            mAnimating = true;
            notifyOnCollapse();

            // Starts from the current measured (expanded) height and shrinks to the value saved by
            // the last expand.
            ValueAnimator animator = ValueAnimator.ofInt(getMeasuredHeight(), mCollapsedHeight);
            animator.addUpdateListener(value -> {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = (int) value.getAnimatedValue();
                setLayoutParams(layoutParams);
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The line limit comes back only after the height reaches the collapsed size,
                    // so the text stays fully laid out while it shrinks.
                    setMaxLines(mMaxLines);
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    setLayoutParams(layoutParams);
                    mExpanded = false;
                    mAnimating = false;
                }
            });

            animator.setInterpolator(mCollapseInterpolator);
            animator.setDuration(mAnimationDuration).start();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Works on the view passed in, which is this view when called from the layout listener.
     * Nothing happens when there is no layout yet or it has zero lines. A view counts as
     * expandable when its last line is ellipsized or it has more than five lines. Six lines make
     * it clickable with the theme's selectableItemBackground, while three lines without ellipsis
     * make it not clickable and remove the background.
     */
    public void isExplandable(TextView view) {
        final Layout layout = view.getLayout();
        if (layout != null) {
            final int lines = layout.getLineCount();
            if (lines > 0) {
                if (layout.getEllipsisCount(lines - 1) > 0 || lines > 5) {
                    view.setClickable(true);
                    final TypedValue outValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    view.setBackgroundResource(outValue.resourceId);
                } else {
                    view.setClickable(false);
                    view.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * Called at the start of collapse, before the animator is built; listeners run in list order.
     */
    private void notifyOnCollapse() {
        for (OnExpandListener onExpandListener : mOnExpandListeners) {
            onExpandListener.onCollapse(this);
        }
    }

    private void notifyOnExpand() {
        for (OnExpandListener onExpandListener : mOnExpandListeners) {
            onExpandListener.onExpand(this);
        }
    }

    public TimeInterpolator getCollapseInterpolator() {
        return mCollapseInterpolator;
    }

    public TimeInterpolator getExpandInterpolator() {
        return mExpandInterpolator;
    }

    public void setAnimationDuration(long animationDuration) {
        mAnimationDuration = animationDuration;
    }

    public void setCollapseInterpolator(TimeInterpolator collapseInterpolator) {
        mCollapseInterpolator = collapseInterpolator;
    }

    public void setExpandInterpolator(TimeInterpolator expandInterpolator) {
        mExpandInterpolator = expandInterpolator;
    }

    /**
     * Sets both the expand and collapse interpolator to the same instance.
     */
    public void setInterpolator(TimeInterpolator expandCollapseInterpolator) {
        mExpandInterpolator = expandCollapseInterpolator;
        mCollapseInterpolator = expandCollapseInterpolator;
    }

    public interface OnExpandListener {

        /**
         * Called when the {@link ExpandableTextView} starts collapsing.
         * See {@link ExpandableTextView#collapse()}
         */
        void onCollapse(ExpandableTextView expandableTextView);

        /**
         * Called when the {@link ExpandableTextView} starts expanding.
         * See {@link ExpandableTextView#expand()}
         */
        void onExpand(ExpandableTextView expandableTextView);
    }
}
