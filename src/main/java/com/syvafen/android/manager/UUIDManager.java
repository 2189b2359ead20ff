package com.syvafen.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The install's own identifier: a random UUID made the first time it is asked for and kept for
 * as long as the app's data.
 */
public class UUIDManager {

    private static final String PREFERENCES_NAME = "uuid";
    private static final String KEY_UUID = "uuid";

    public synchronized String getUUID(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
