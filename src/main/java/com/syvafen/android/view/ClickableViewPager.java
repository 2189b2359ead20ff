/*
 * ViewPager that reports single taps to an optional listener while keeping its normal swiping. A
 * GestureDetector sees every touch event through a touch listener. The detector's single-tap
 * callback invokes the listener with this pager.
 */
package com.syvafen.android.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

@SuppressWarnings("unused")
public class ClickableViewPager extends ViewPager {

    private OnClickListener mOnClickListener;

    public ClickableViewPager(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        final GestureDetector tapGestureDetector = new GestureDetector(getContext(), new
                TapGestureListener());

        // Feeding every event to the detector lets it tell taps apart from drags. Returning false
        // then leaves the event for the pager.
        setOnTouchListener((v, event) -> {
            tapGestureDetector.onTouchEvent(event);
            // Return false so that the event still gets treated by the pager.
            return false;
        });
    }

    public void setOnViewPagerClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public interface OnClickListener {
        void onViewPagerClick(ViewPager viewPager);
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mOnClickListener != null) {
                mOnClickListener.onViewPagerClick(ClickableViewPager.this);
            }
            return true;
        }
    }
}
