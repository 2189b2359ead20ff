/*
 * Counts failed posts per agreement reference in a private shared-preferences file named
 * "agreement_failures", keyed by the reference written as a decimal string. incrementFailureCount
 * reads the count, adds one, writes it back and reports whether retrying is still allowed.
 * clearFailureCount deletes the entry, and getFailureCount reads it, giving 0 for unknown
 * references. Every public method catches any exception, logs it and returns false or 0 instead.
 */
package com.syvafen.android.domain.agreement;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltatia.timber.Timber;

public class AgreementPostFailureManager {

    private static final int FAILURE_COUNT_MAX = 20;

    /**
     * @return true if the incremented failure count is still below the maximum
     */
    public static boolean incrementFailureCount(Context context, long agreementRef) {
        try {
            String refString = String.valueOf(agreementRef);
            // A missing key reads as 0, so the first failure stores 1.
            int count = getSharedPreferences(context).getInt(refString, 0);
            count += 1;
            Timber.v("incrementFailureCount #%d newCount : %s", agreementRef, count);
            getSharedPreferencesEditor(context).putInt(refString, count).apply();
            // With a maximum of 20, a stored 19 becomes 20 and returns false, while new counts 1
            // through 19 return true.
            return count < FAILURE_COUNT_MAX;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    public static void clearFailureCount(Context context, long agreementRef) {
        try {
            String refString = String.valueOf(agreementRef);
            Timber.v("clearFailureCount #%d", agreementRef);
            getSharedPreferencesEditor(context).remove(refString).apply();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public static int getFailureCount(Context context, long agreementRef) {
        try {
            String refString = String.valueOf(agreementRef);
            return getSharedPreferences(context).getInt(refString, 0);
        } catch (Exception e) {
            Timber.e(e);
            return 0;
        }
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("agreement_failures", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

}
