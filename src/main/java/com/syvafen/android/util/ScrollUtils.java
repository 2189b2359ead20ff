package com.syvafen.android.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

/**
 * Brings a view of a scrolling form into sight.
 */
public final class ScrollUtils {

    private ScrollUtils() {
    }

    /**
     * Scrolls the scroll view (a ScrollView or a NestedScrollView) so that the target's top shows,
     * once the layout is done; with requestFocus, the target also takes the focus (a field in
     * error, for instance).
     */
    public static void requestScrollTo(final View scrollView, final View target, final boolean requestFocus) {
        if (scrollView == null || target == null) {
            return;
        }
        scrollView.post(() -> {
            if (!(scrollView instanceof ViewGroup) || target.getParent() == null) {
                return;
            }
            Rect rect = new Rect();
            target.getDrawingRect(rect);
            try {
                ((ViewGroup) scrollView).offsetDescendantRectToMyCoords(target, rect);
            } catch (IllegalArgumentException e) {
                return; // The target is not inside this scroll view.
            }
            if (scrollView instanceof NestedScrollView) {
                ((NestedScrollView) scrollView).smoothScrollTo(0, rect.top);
            } else if (scrollView instanceof ScrollView) {
                ((ScrollView) scrollView).smoothScrollTo(0, rect.top);
            } else {
                scrollView.scrollTo(0, rect.top);
            }
            if (requestFocus) {
                target.requestFocus();
            }
        });
    }
}
