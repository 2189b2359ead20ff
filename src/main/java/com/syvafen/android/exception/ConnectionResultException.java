/*
 * Wraps a Google Play services ConnectionResult as a checked exception by copying its error code
 * and error message at construction, so the result object itself is not kept. getMessage builds
 * its text from those two copied values only.
 */
package com.syvafen.android.exception;

import com.google.android.gms.common.ConnectionResult;

public class ConnectionResultException extends Exception {
    private final int mErrorCode;
    private final String mErrorMessage;

    public ConnectionResultException(ConnectionResult connectionResult) {
        mErrorCode = connectionResult.getErrorCode();
        mErrorMessage = connectionResult.getErrorMessage();
    }

    @Override
    public String getMessage() {
        // With no message and code 7 this returns "Error 7"; with message "Timeout" and code 7 it
        // returns "Timeout (7)".
        if (mErrorMessage == null) {
            return "Error " + mErrorCode;
        }
        return mErrorMessage + " (" + mErrorCode + ")";
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
