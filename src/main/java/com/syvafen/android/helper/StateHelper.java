/*
 * Keeps a few main-screen values in the app's private "state" shared preferences, one key per
 * value. Each getter reads its key with a fallback: the caller's for the selected item and the
 * match item, false for the others. Each setter writes with apply, so the next read sees the new
 * value at once while the disk write happens later.
 */
package com.syvafen.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The main screen's state that outlives it: the selected bottom navigation item, whether the
 * user acts as an owner, and which owner items (matches, performance, manageable cars) show.
 */
public class StateHelper {

    private static final String PREFERENCES_NAME = "state";
    private static final String KEY_SELECTED_ITEM = "selected_item";
    private static final String KEY_OWNER = "owner";
    private static final String KEY_MATCH_ITEM_VISIBLE = "match_item_visible";
    private static final String KEY_PERFORMANCE_TAB_VISIBLE = "performance_tab_visible";
    private static final String KEY_CAR_MANAGEABLE_ITEM_VISIBLE = "car_manageable_item_visible";

    private final SharedPreferences mPreferences;

    /**
     * Uses the application context, so a helper built from an activity holds no reference to that
     * activity.
     */
    public StateHelper(Context context) {
        mPreferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns defaultItem until setSelectedItem stores a value, and again once clearSelectedItem
     * removes it.
     */
    public int getSelectedItem(int defaultItem) {
        return mPreferences.getInt(KEY_SELECTED_ITEM, defaultItem);
    }

    public void setSelectedItem(int item) {
        mPreferences.edit().putInt(KEY_SELECTED_ITEM, item).apply();
    }

    /**
     * Removes the key instead of storing a value, so the next getSelectedItem gives back its
     * caller's default.
     */
    public void clearSelectedItem() {
        mPreferences.edit().remove(KEY_SELECTED_ITEM).apply();
    }

    public boolean isOwner() {
        return mPreferences.getBoolean(KEY_OWNER, false);
    }

    public void setOwner(boolean owner) {
        mPreferences.edit().putBoolean(KEY_OWNER, owner).apply();
    }

    /**
     * Unlike the owner, performance and car flags, this one has no fixed fallback; the caller
     * chooses it.
     */
    public boolean isMatchItemVisible(boolean defaultValue) {
        return mPreferences.getBoolean(KEY_MATCH_ITEM_VISIBLE, defaultValue);
    }

    public void setMatchItemVisible(boolean visible) {
        mPreferences.edit().putBoolean(KEY_MATCH_ITEM_VISIBLE, visible).apply();
    }

    public boolean isPerformanceTabVisible() {
        return mPreferences.getBoolean(KEY_PERFORMANCE_TAB_VISIBLE, false);
    }

    public void setPerformanceTabVisible(boolean visible) {
        mPreferences.edit().putBoolean(KEY_PERFORMANCE_TAB_VISIBLE, visible).apply();
    }

    public boolean isCarManageableItemVisible() {
        return mPreferences.getBoolean(KEY_CAR_MANAGEABLE_ITEM_VISIBLE, false);
    }

    public void setCarManageableItemVisible(boolean visible) {
        mPreferences.edit().putBoolean(KEY_CAR_MANAGEABLE_ITEM_VISIBLE, visible).apply();
    }
}
