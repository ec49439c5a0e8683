/*
 * Reads and rewrites the whole assets_resources table through the shared MenuDatabase. A write
 * ends by notifying that table's observers so that live queries reload.
 */
package com.dorrifen.sdk.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries on the assets_resources table.
 */
public class AssetsResourceDao {

    private static final String TABLE = MenuDatabase.TABLE_ASSETS_RESOURCES;

    private final MenuDatabase database;

    AssetsResourceDao(MenuDatabase database) {
        this.database = database;
    }

    /**
     * Columns are read by position in the SELECT order; the list is empty, not null, when the
     * table is.
     */
    public List<AssetsResource> getAssetsResources() {
        List<AssetsResource> assets = new ArrayList<>();
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT internal_name, path, path_rtl FROM " + TABLE, null)) {
            while (cursor.moveToNext()) {
                assets.add(new AssetsResource(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return assets;
    }

    /**
     * Replaces the stored assets with the given ones.
     */
    public void replaceAssetsResources(List<AssetsResource> assets) {
        // The delete and the inserts share one transaction. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the delete back too, so the
        // old rows stay and the exception reaches the caller.
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (AssetsResource asset : assets) {
                ContentValues values = new ContentValues();
                values.put("internal_name", asset.getInternalName());
                values.put("path", asset.getPath());
                values.put("path_rtl", asset.getPathRtl());
                // CONFLICT_REPLACE keeps only the later of two entries with the same internal
                // name: two "close" entries leave the second one's paths.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only after a committed transaction, so observers never hear of a rolled-back
        // write.
        database.notifyTableChanged(TABLE);
    }
}
