package com.syvafen.android.util;

/**
 * Null-safe helpers for plain objects.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * Returns the object, or the default value when the object is null.
     */
    public static <T> T defaultIfNull(T object, T defaultValue) {
        return object != null ? object : defaultValue;
    }

    /**
     * True when both are null, or when the first equals the second.
     */
    public static boolean equals(Object object1, Object object2) {
        if (object1 == object2) {
            return true;
        }
        if (object1 == null || object2 == null) {
            return false;
        }
        return object1.equals(object2);
    }
}
