package com.syvafen.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device database of the agreements waiting to be sent: one "agreements" table holding each
 * agreement as JSON ("json") under its rental id ("_id"), as AgreementTable reads and writes it.
 */
public class AgreementOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "agreements.db";
    private static final int DATABASE_VERSION = 1;

    public AgreementOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE agreements (_id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS agreements");
        onCreate(db);
    }
}
