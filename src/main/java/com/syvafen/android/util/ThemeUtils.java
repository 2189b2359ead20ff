package com.syvafen.android.util;

import android.app.Activity;
import android.content.res.TypedArray;

/**
 * The app's screens are AppCompat and Material screens: an activity started without such a theme
 * (none in the manifest) gets the Material day/night theme before it makes any view.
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
            activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_DayNight_NoActionBar);
        }
    }
}
