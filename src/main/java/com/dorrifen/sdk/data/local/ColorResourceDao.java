/*
 * Colour queries on the shared MenuDatabase. Reads return plain lists, while the existence check
 * and the bulk insert return Futures that DaoFutures has already completed. Every write notifies
 * the table's observers after it commits. Rows are keyed by ColorResource's compound key, and
 * deletes find them by that key.
 */
package com.dorrifen.sdk.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Queries on the color_resources table.
 */
public class ColorResourceDao {

    private static final String TABLE = MenuDatabase.TABLE_COLOR_RESOURCES;

    private final MenuDatabase database;

    ColorResourceDao(MenuDatabase database) {
        this.database = database;
    }

    /**
     * Each ColorResource is rebuilt from its parent and name, so the compound key is computed
     * again rather than read from the table.
     */
    public List<ColorResource> getColorResources() {
        List<ColorResource> colors = new ArrayList<>();
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT parent_key, name, value FROM " + TABLE, null)) {
            while (cursor.moveToNext()) {
                colors.add(new ColorResource(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return colors;
    }

    public Future<Boolean> hasColors() {
        return DaoFutures.run(() -> {
            // Only whether a row exists matters, so LIMIT 1 stops SQLite at the first one;
            // moveToFirst is false on an empty table.
            try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT 1 FROM " + TABLE + " LIMIT 1", null)) {
                return cursor.moveToFirst();
            }
        });
    }

    public Future<Void> insertColorResources(List<ColorResource> colors) {
        return DaoFutures.run(() -> {
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {
                for (ColorResource color : colors) {
                    ContentValues values = new ContentValues();
                    values.put("compound_key", color.getCompoundKey());
                    values.put("parent_key", color.getParentKey());
                    values.put("name", color.getName());
                    values.put("value", color.getValue());
                    // A colour whose compound key is already stored is overwritten, so inserting a
                    // full set also updates changed values.
                    db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                // A failure rolls back every insert in the batch; DaoFutures then completes the
                // Future exceptionally and the notification below is skipped.
                db.endTransaction();
            }
            database.notifyTableChanged(TABLE);
            return null;
        });
    }

    public void removeOldColorResources(List<ColorResource> colors) {
        delete(colors);
    }

    /**
     * Deletes exactly the colours passed in, the same work as removeOldColorResources; an empty
     * list deletes nothing but still notifies observers.
     */
    public void removeAllColorResources(List<ColorResource> colors) {
        delete(colors);
    }

    private void delete(List<ColorResource> colors) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ColorResource color : colors) {
                // Matches on the compound key only, so a colour is removed when its group and name
                // match, whatever its value.
                db.delete(TABLE, "compound_key = ?", new String[]{color.getCompoundKey()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        database.notifyTableChanged(TABLE);
    }
}
