/*
 * Turns text whose lines begin with a "•" marker into a bulleted Spannable. Each marker and the
 * character after it are removed, and the rest of that line gets an Android BulletSpan indented by
 * the large spacing dimension. Text without any marker is returned unchanged as a plain String.
 */
package com.syvafen.android.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;

import com.syvafen.android.R;

import java.util.ArrayList;
import java.util.List;

public class BulletTextUtils {

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public static CharSequence makeBulletList(Context context, int stringId) {
        return makeBulletList(context, context.getString(stringId));
    }

    public static CharSequence makeBulletList(Context context, String s) {
        if (!s.contains("•")) {
            return s;
        }

        int margin = context.getResources().getDimensionPixelSize(R.dimen.spacing_large);

        StringBuilder builder = new StringBuilder(s);
        List<Integer> bulletStartIndices = new ArrayList<>();
        List<Integer> bulletEndIndices = new ArrayList<>();

        int indexBullet;
        int indexEOL = -1;

        // Strip each bullet marker (and the following character) and remember the span bounds
        while ((indexBullet = builder.indexOf("•")) > -1) {
            indexEOL = builder.indexOf("\n", indexBullet);
            if (indexEOL == -1) {
                // With no newline after the marker, the line runs to the end of the text, so the
                // last index stands in for the newline.
                indexEOL = builder.length() - 1;
            }
            bulletStartIndices.add(indexBullet);
            // Markers are removed left to right, so each recorded start is already its final
            // position. The end is the newline index minus 2 because the two deleted characters
            // come before that newline. For "• a\n" the bullet is at 0 and the newline at 3, so
            // the end is 1, and after deletion the text "a\n" gets the span [0, 1).
            bulletEndIndices.add(indexEOL - 2);

            builder.delete(indexBullet, indexBullet + 2);
        }

        SpannableStringBuilder res = new SpannableStringBuilder(builder);
        for (int i = 0; i < bulletStartIndices.size(); i++) {
            int indexStartBullet = bulletStartIndices.get(i);
            int indexEndBullet = bulletEndIndices.get(i);

            // Spans whose bounds fall outside the stripped text are skipped rather than set.
            if (indexStartBullet >= 0 && indexEndBullet <= res.length() - 1) {
                res.setSpan(new BulletSpan(margin), indexStartBullet, indexEndBullet, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return res;
    }
}
