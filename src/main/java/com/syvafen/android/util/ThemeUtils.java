package com.syvafen.android.util;

import android.app.Activity;
import android.content.res.TypedArray;

/**
 * The app's screens are AppCompat and Material screens: an activity started without such a theme
 * (none in the manifest) gets the app's theme (the Material day/night one) before it makes any view.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static void ensureRuntimeTheme(Activity activity) {
        TypedArray attributes = activity.getTheme()
                .obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.windowActionBar});
        boolean isAppCompatTheme = attributes.hasValue(0);
        attributes.recycle();
        if (!isAppCompatTheme) {
            activity.setTheme(com.zalnorex.voiturelib.R.style.Theme_Syvafen);
        }
    }
}
