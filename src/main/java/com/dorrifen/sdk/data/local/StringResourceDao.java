/*
 * String queries on the shared MenuDatabase. Existence checks and single lookups return Futures
 * that DaoFutures has already completed on the calling thread, and list queries return plain
 * lists. getStringLiveData builds a LiveData that reloads on a background executor whenever a
 * write here calls notifyTableChanged for this table. The private query helper turns every row
 * into a StringResource, reading columns by position.
 */
package com.dorrifen.sdk.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Queries on the string_resources table.
 */
public class StringResourceDao {

    private static final String TABLE = MenuDatabase.TABLE_STRING_RESOURCES;
    /**
     * One static single thread shared by all live queries, so their reloads run one after another
     * in the order they were triggered.
     */
    private static final ExecutorService LIVE_QUERY_EXECUTOR = Executors.newSingleThreadExecutor();

    private final MenuDatabase database;

    StringResourceDao(MenuDatabase database) {
        this.database = database;
    }

    public Future<Boolean> isLanguageExist(String language) {
        // COLLATE NOCASE makes the match ignore ASCII case, so "en-us" finds rows stored as
        // "en-US".
        return DaoFutures.run(() -> exists("SELECT 1 FROM " + TABLE + " WHERE language = ? COLLATE NOCASE LIMIT 1",
                new String[]{language}));
    }

    /**
     * The first language matching a LIKE pattern, e.g. "en%", or null when none does.
     */
    public Future<String> isLanguageContains(String languagePattern) {
        return DaoFutures.run(() -> {
            // SQLite's LIKE ignores ASCII case by default, and LIMIT 1 without ORDER BY returns
            // whichever matching row SQLite reaches first.
            try (Cursor cursor = database.getReadableDatabase().rawQuery(
                    "SELECT language FROM " + TABLE + " WHERE language LIKE ? LIMIT 1",
                    new String[]{languagePattern})) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        });
    }

    public Future<Boolean> isStringsExist() {
        return DaoFutures.run(() -> exists("SELECT 1 FROM " + TABLE + " LIMIT 1", null));
    }

    public List<StringResource> getStringResources() {
        return query("SELECT name, language, value FROM " + TABLE, null);
    }

    public List<StringResource> getStringResources(String language) {
        // Uses a plain =, so unlike in isLanguageExist the language must match in its exact case.
        return query("SELECT name, language, value FROM " + TABLE + " WHERE language = ?", new String[]{language});
    }

    public Future<StringResource> getStringResource(String name, String language) {
        return DaoFutures.run(() -> findStringResource(name, language));
    }

    /**
     * The value of one string, emitted again whenever the table changes while observed.
     */
    public LiveData<String> getStringLiveData(String name, String language) {
        return new LiveData<String>() {
            // Queues the query on LIVE_QUERY_EXECUTOR and delivers the result with postValue,
            // which can be called from any thread, including a writer's thread reached through
            // notifyTableChanged.
            private final Runnable reload = () -> LIVE_QUERY_EXECUTOR.execute(() -> {
                StringResource resource = findStringResource(name, language);
                // A missing row posts null, so observers see the string disappear after a delete.
                postValue(resource != null ? resource.value : null);
            });

            @Override
            protected void onActive() {
                // Registering before the first reload means that a write landing between the two
                // still triggers another reload.
                database.addTableObserver(TABLE, reload);
                reload.run();
            }

            @Override
            protected void onInactive() {
                // Unregistering stops further reloads; one that is already queued still runs and
                // posts its value.
                database.removeTableObserver(TABLE, reload);
            }
        };
    }

    public Future<Void> insertStringResources(List<StringResource> resources) {
        return DaoFutures.run(() -> {
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {
                for (StringResource resource : resources) {
                    ContentValues values = new ContentValues();
                    values.put("compound_key", resource.compoundKey);
                    values.put("name", resource.name);
                    values.put("language", resource.language);
                    values.put("value", resource.value);
                    // Replaces the row with the same compound key, so sending a string again
                    // updates its value.
                    db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                // A failure rolls the whole batch back and skips the notification; the Future then
                // carries the exception.
                db.endTransaction();
            }
            database.notifyTableChanged(TABLE);
            return null;
        });
    }

    public void removeOldResources(List<StringResource> resources) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (StringResource resource : resources) {
                // Only the compound key matters: a resource for "welcome" and "en-US" deletes row
                // "welcome-en-US" whatever its value.
                db.delete(TABLE, "compound_key = ?", new String[]{resource.compoundKey});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs after every successful commit, even for an empty list.
        database.notifyTableChanged(TABLE);
    }

    private StringResource findStringResource(String name, String language) {
        List<StringResource> found = query("SELECT name, language, value FROM " + TABLE
                + " WHERE name = ? AND language = ? LIMIT 1", new String[]{name, language});
        // Null when no row has exactly this name and language.
        return found.isEmpty() ? null : found.get(0);
    }

    private boolean exists(String sql, String[] args) {
        try (Cursor cursor = database.getReadableDatabase().rawQuery(sql, args)) {
            // moveToFirst is false on an empty result, which gives false without reading any
            // column.
            return cursor.moveToFirst();
        }
    }

    private List<StringResource> query(String sql, String[] args) {
        List<StringResource> resources = new ArrayList<>();
        try (Cursor cursor = database.getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                // Queries passed here must select name, language and value in that order.
                resources.add(new StringResource(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return resources;
    }
}
