// Stand-in for the content provider of the maker's other app ("content://com.raltatia.login.provider/user"),
// which MainActivity reads on first start to offer the app-switch onboarding. That app can't be had:
// this provider answers the one user the test code hands it (or no row), with the columns
// AppSwitchImportedDataRepository reads. It is not declared in the app's manifest (it belongs to
// another app); a test registers it under AUTHORITY, e.g. with Robolectric.setupContentProvider.
package com.raltatia.login;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class LoginProvider extends ContentProvider {

    public static final String AUTHORITY = "com.raltatia.login.provider";

    private static final String[] COLUMNS = {
            "user_id", "first_name", "providers", "has_cars",
            "start_date", "start_time", "end_date", "end_time", "address", "latitude", "longitude"
    };

    /** The row the other app would answer, in COLUMNS order; null when no one is logged in there. */
    private static volatile Object[] user;

    /** The user logged in to the other app (providers comma-separated, e.g. "google,facebook"); no search. */
    public static void setUser(String userId, String firstName, String providers, boolean hasCars) {
        user = new Object[]{userId, firstName, providers, String.valueOf(hasCars),
                null, null, null, null, null, 0d, 0d};
    }

    public static void clear() {
        user = null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Object[] row = user;
        if (row != null && "/user".equals(uri.getPath())) cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
