package com.syvafen.android.view.decoration;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Draws the given divider under every row of a vertical list but the last one; a null divider
 * draws nothing.
 */
public class CustomDividerItemDecoration extends GenericDividerItemDecoration {

    public CustomDividerItemDecoration(@Nullable Drawable divider) {
        super(divider);
    }
}
