/*
 * Wraps an Android Intent as an item whose getType is the fixed string "action", and returns the
 * Intent as given.
 */
package com.syvafen.android.model.generic;

import android.content.Intent;

public class ActionItem implements ItemType {
    private Intent mIntent;

    public ActionItem(Intent intent) {
        mIntent = intent;
    }

    @Override
    public String getType() {
        return "action";
    }

    public Intent getIntent() {
        return mIntent;
    }
}
