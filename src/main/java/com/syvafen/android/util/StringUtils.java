package com.syvafen.android.util;

import java.text.Normalizer;

/**
 * Null-safe text helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The text with its first letter in upper case ("samsung" gives "Samsung"); null stays null.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String emptyIfNull(String text) {
        return text != null ? text : "";
    }

    /**
     * True for null, empty, or only white space.
     */
    public static boolean isTrimEmpty(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * The text without its diacritics ("Évry" gives "Evry"), for sorting and searching.
     */
    public static String removeAccents(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
