/*
 * Reads a string by column name, throwing IllegalArgumentException when that column is absent.
 */
package com.syvafen.android.database;

import android.database.Cursor;

final class Db {

    public static String getString(final Cursor cursor, final String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

}
