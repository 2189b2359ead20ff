package com.syvafen.android.domain.agreement;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores one user token per rental in shared preferences, keyed by the rental id as a string.
 */
public class AgreementPostTokenManager {

    private final SharedPreferences mPrefs;

    public AgreementPostTokenManager(Context context) {
        mPrefs = context.getSharedPreferences("com.syvafen.settings.agreement_tokens",
                Context.MODE_PRIVATE);
    }

    public void setUserToken(long rentalId, String token) {
        mPrefs.edit().putString(String.valueOf(rentalId), token).apply();
    }

    /**
     * Null when no token is stored for this rental.
     */
    public String getUserToken(long rentalId) {
        return mPrefs.getString(String.valueOf(rentalId), null);
    }

    public void removeUserToken(long rentalId) {
        mPrefs.edit().remove(String.valueOf(rentalId)).apply();
    }
}
