package com.syvafen.android.controller;

/**
 * Lets the screen shown in the main activity handle the back button before the activity does:
 * the activity asks it first, and finishes only when it did not consume the press.
 */
public final class BackButtonController {

    /**
     * @return true when the press was consumed
     */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    private static final BackButtonController INSTANCE = new BackButtonController();

    private OnBackPressedListener mListener;

    public static BackButtonController getInstance() {
        return INSTANCE;
    }

    private BackButtonController() {
    }

    /**
     * Sets the one listener (null removes it).
     */
    public void setListener(OnBackPressedListener listener) {
        mListener = listener;
    }

    public boolean hasListeners() {
        return mListener != null;
    }

    /**
     * @return whether the listener consumed the press
     */
    public boolean notifyOnBackPressed() {
        return mListener != null && mListener.onBackPressed();
    }
}
