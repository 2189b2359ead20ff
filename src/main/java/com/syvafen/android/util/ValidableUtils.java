package com.syvafen.android.util;

import com.syvafen.android.data.model.agreement.Validable;

import java.io.File;

/**
 * Validity of the values a form step holds. A value is valid when it is not null and, by kind: a
 * {@link Validable} that says so, a Boolean that is true, a text that is not blank, a file that
 * exists; any other value is valid as soon as it is present.
 */
public final class ValidableUtils {

    private ValidableUtils() {
    }

    /**
     * True when every value is valid.
     */
    public static boolean isValid(Object... values) {
        for (Object value : values) {
            if (!isValueValid(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every value is either absent (null) or valid.
     */
    public static boolean isValidNullable(Object... values) {
        for (Object value : values) {
            if (value != null && !isValueValid(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * How many of the values are valid.
     */
    public static int getValidCount(Object[] values) {
        int count = 0;
        for (Object value : values) {
            if (isValueValid(value)) {
                count++;
            }
        }
        return count;
    }

    private static boolean isValueValid(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Validable) {
            return ((Validable) value).isValid();
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof CharSequence) {
            return value.toString().trim().length() > 0;
        }
        if (value instanceof File) {
            return ((File) value).exists();
        }
        return true;
    }
}
