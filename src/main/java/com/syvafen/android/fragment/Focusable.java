/*
 * Declares a pair of callbacks, onFocus and onBlur, for implementers to receive.
 */
package com.syvafen.android.fragment;

public interface Focusable {
    void onFocus();

    void onBlur();
}
