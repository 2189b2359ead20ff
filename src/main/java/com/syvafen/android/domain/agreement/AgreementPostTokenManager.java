package com.syvafen.android.domain.agreement;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores one token per user in shared preferences, keyed by the user id as a string.
 */
public class AgreementPostTokenManager {

    private final SharedPreferences mPrefs;

    public AgreementPostTokenManager(Context context) {
        mPrefs = context.getSharedPreferences("com.syvafen.settings.agreement_tokens",
                Context.MODE_PRIVATE);
    }

    public void setUserToken(long userId, String token) {
        mPrefs.edit().putString(String.valueOf(userId), token).apply();
    }

    /**
     * Null when no token is stored for this user.
     */
    public String getUserToken(long userId) {
        return mPrefs.getString(String.valueOf(userId), null);
    }

    public void removeUserToken(long userId) {
        mPrefs.edit().remove(String.valueOf(userId)).apply();
    }
}
