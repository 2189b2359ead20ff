/*
 * Contract for items that report their kind as a type string.
 */
package com.syvafen.android.model.generic;

public interface ItemType {
    String getType();
}
