package com.syvafen.android.data.model.agreement;

/**
 * Interface representing a class that can be validated.
 */
public interface Validable {
    /**
     * Returns whether the implementing object's current data passes its checks.
     */
    boolean isValid();
}
