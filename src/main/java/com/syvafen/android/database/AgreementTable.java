/*
 * Stores agreements as JSON in an SQLite table keyed by rental id, and reads, saves and deletes
 * them through SqlBrite. Every operation opens its own BriteDatabase via getDatabase and closes it
 * when done. The shared GSON instance writes the json column in create and parses it back in MAP
 * and cursorToList. Reads come as a reactive query or a blocking call, saves as a Completable that
 * replaces any existing row, and deletes as Singles that run when subscribed.
 */
package com.syvafen.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.network.AgreementFileTypeAdapterFactory;
import com.syvafen.android.json.factory.DateTypeAdapterFactory;
import com.raltatia.timber.Timber;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class AgreementTable {

    /**
     * Expands to SELECT * FROM agreements WHERE _id = ?; the rental id is bound as a string, so 42
     * becomes "42".
     */
    private static final String SELECT_BY_ID = String.format("SELECT * FROM %s WHERE %s = ?;", "agreements", "_id");
    private static final String DELETE_BY_ID_WHERE = String.format("%s = ?;", "_id");

    /**
     * Rows only parse back if they were written with these same date and agreement-file adapters.
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new DateTypeAdapterFactory())
            .registerTypeAdapterFactory(new AgreementFileTypeAdapterFactory())
            .create();

    /**
     * Turns one row into an Agreement by parsing its json column; a missing column makes
     * Db.getString throw.
     */
    private static final Func1<Cursor, Agreement> MAP = cursor -> {
        final String json = Db.getString(cursor, "json");
        return GSON.fromJson(json, Agreement.class);
    };

    /**
     * A null cursor gives null. If parsing fails part-way, the error is logged and the rows parsed
     * so far are returned. With three rows and a bad second one, the list holds one agreement. The
     * cursor is closed in every path.
     */
    private static List<Agreement> cursorToList(final Cursor cursor) {
        Timber.v("cursorToList %s", cursor);
        if (cursor == null) {
            return null;
        }

        List<Agreement> agreements = null;
        try {
            agreements = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final String json = Db.getString(cursor, "json");
                agreements.add(GSON.fromJson(json, Agreement.class));
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            Timber.v("closing cursor %s", cursor);
            cursor.close();
        }
        return agreements;
    }

    /**
     * SqlBrite emits the query now and again on later changes to the agreements table. Each
     * emission is mapped to its rows and reduced to the first agreement, or to null when no row
     * matches.
     */
    public static Observable<Agreement> loadAgreement(final BriteDatabase db, final long rentalId) {
        Timber.d("loadAgreement %d", rentalId);
        return db.createQuery("agreements", SELECT_BY_ID, String.valueOf(rentalId))
                .observeOn(Schedulers.io())
                .doOnNext(query -> db.close())
                .flatMap(query -> query.asRows(MAP).toList())
                .flatMap(agreements -> {
                    if (agreements == null || agreements.isEmpty()) {
                        return Observable.just(null);
                    }
                    return Observable.just(agreements.get(0));
                });

    }

    /**
     * Blocks the caller. Any exception is logged and results in null, and so does an id with no
     * matching row.
     */
    public static Agreement loadAgreementSynchronous(final Context context, final long rentalId) {
        Timber.d("loadAgreementSynchronous %d", rentalId);
        final BriteDatabase db = getDatabase(context);
        List<Agreement> agreements = null;
        try {
            final Cursor cursor = db.query(SELECT_BY_ID, String.valueOf(rentalId));
            agreements = cursorToList(cursor);
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            db.close();
        }

        return agreements != null && !agreements.isEmpty() ? agreements.get(0) : null;
    }

    /**
     * Runs the save on the io scheduler and delivers completion or error on the main thread.
     */
    public static Completable saveAgreement(final Context context, final Agreement agreement) {
        return getSaveAgreementObservable(context, agreement)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Completable getSaveAgreementObservable(final Context context, final Agreement agreement) {
        return Completable.create(subscriber -> {
            Timber.d("saveAgreement %d (%s)", agreement.rentalId, agreement.currentState);
            // Locking on the class serializes saves within the process, so concurrent saves do not
            // interleave.
            synchronized (AgreementTable.class) {
                final ContentValues values = create(agreement);
                final BriteDatabase db = getDatabase(context);
                final BriteDatabase.Transaction transaction = db.newTransaction();
                try {
                    // CONFLICT_REPLACE overwrites a conflicting row, so saving rental 42 twice
                    // leaves one row holding the latest JSON.
                    db.insert("agreements", values, SQLiteDatabase.CONFLICT_REPLACE);
                    transaction.markSuccessful();
                    Timber.v("saved agreement %s", agreement.currentState);
                } catch (Exception e) {
                    // The finally block still closes the transaction and database before this
                    // return. Since markSuccessful was not reached, the insert is not committed.
                    subscriber.onError(e);
                    Timber.e(e);
                    return;
                } finally {
                    transaction.close();
                    db.close();
                }
                // Reached only after a successful insert and the cleanup in finally.
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The log runs when this method is called, while the delete waits for subscription. The Single
     * emits the same agreement it was given.
     */
    public static Single<Agreement> deleteAgreement(final Context context, final Agreement agreement) {
        Timber.d("deleteAgreement %d", agreement.rentalId);
        return Single.create(subscriber -> {
            final BriteDatabase db = getDatabase(context);
            db.delete("agreements", DELETE_BY_ID_WHERE, String.valueOf(agreement.rentalId));
            db.close();
            subscriber.onSuccess(agreement);
        });
    }

    public static Single<Integer> deleteAgreement(final Context context, final long rentalId) {
        Timber.d("deleteAgreement %d", rentalId);
        return Single.create(subscriber -> {
            final BriteDatabase db = getDatabase(context);
            // Number of rows removed; it is 0 when no row has that id.
            final int deletedRows = db.delete("agreements", DELETE_BY_ID_WHERE, String.valueOf(rentalId));
            db.close();
            subscriber.onSuccess(deletedRows);
        });
    }

    /**
     * Builds a new helper and wrapper on each call, so callers own the returned database and must
     * close it.
     */
    private static BriteDatabase getDatabase(Context context) {
        final AgreementOpenHelper helper = new AgreementOpenHelper(context);
        return SqlBrite.create().wrapDatabaseHelper(helper, Schedulers.io());
    }

    /**
     * Only the rental id and the full JSON are stored, so reading any other field means parsing
     * the json column.
     */
    private static ContentValues create(Agreement agreement) {
        ContentValues values = new ContentValues();
        values.put("_id", agreement.rentalId);
        values.put("json", GSON.toJson(agreement));
        return values;
    }

    /**
     * The private constructor together with abstract prevents instances; every member is static.
     */
    private AgreementTable() {

    }
}
