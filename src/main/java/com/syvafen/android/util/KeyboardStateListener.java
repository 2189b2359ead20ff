package com.syvafen.android.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Added as a layout change listener to a view of the screen, it tells when the soft keyboard
 * opens or closes: the keyboard counts as open when the window's visible area is shorter than
 * the screen by more than a quarter of it.
 */
public class KeyboardStateListener implements View.OnLayoutChangeListener {

    /**
     * Told when the keyboard opens or closes (not on every layout).
     */
    public interface KeyboardStateChangedListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    private final Activity mActivity;
    private final KeyboardStateChangedListener mListener;
    private final Rect mVisibleFrame = new Rect();
    private Boolean mKeyboardOpen;

    public KeyboardStateListener(Activity activity, KeyboardStateChangedListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mActivity == null || mActivity.getWindow() == null) {
            return;
        }
        View decorView = mActivity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(mVisibleFrame);
        int screenHeight = decorView.getRootView().getHeight();
        if (screenHeight == 0) {
            return;
        }
        boolean open = screenHeight - mVisibleFrame.bottom > screenHeight / 4;
        if (mKeyboardOpen != null && mKeyboardOpen == open) {
            return;
        }
        boolean first = mKeyboardOpen == null;
        mKeyboardOpen = open;
        if (open) {
            mListener.onKeyboardOpen();
        } else if (!first) {
            mListener.onKeyboardClose();
        }
    }
}
