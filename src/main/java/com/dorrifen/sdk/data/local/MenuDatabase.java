/*
 * SQLiteOpenHelper for the three resource tables, shared as a lazily created singleton that also
 * owns one DAO per table. The DAOs reach SQLite through this helper's readable and writable
 * databases. After each write they call notifyTableChanged for their table, which runs the
 * Runnables that live queries registered under that table name. The schema comes from the helper's
 * usual create and upgrade callbacks.
 */
package com.dorrifen.sdk.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Local store of the brand resources (strings, colours, assets). One instance per process, opened
 * on the application context.
 */
public class MenuDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "menu_database.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which drops every
     * stored resource.
     */
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_STRING_RESOURCES = "string_resources";
    static final String TABLE_COLOR_RESOURCES = "color_resources";
    static final String TABLE_ASSETS_RESOURCES = "assets_resources";

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile MenuDatabase instance;

    /**
     * Maps a table name to its observers. The map is guarded by its own lock, and the lists are
     * copy-on-write so they can be iterated without that lock.
     */
    private final Map<String, List<Runnable>> tableObservers = new HashMap<>();
    /**
     * The DAOs keep only a reference to this helper, so building them during construction does not
     * open the database.
     */
    private final StringResourceDao stringResourceDao = new StringResourceDao(this);
    private final ColorResourceDao colorResourceDao = new ColorResourceDao(this);
    private final AssetsResourceDao assetsResourceDao = new AssetsResourceDao(this);

    public static MenuDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MenuDatabase.class) {
                if (instance == null) {
                    // Keeps the application context so that the singleton holds no activity,
                    // whatever context the first caller passes.
                    instance = new MenuDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private MenuDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public StringResourceDao stringResourceDao() {
        return stringResourceDao;
    }

    public ColorResourceDao colorResourceDao() {
        return colorResourceDao;
    }

    public AssetsResourceDao assetsResourceDao() {
        return assetsResourceDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each primary key is the value its DAO uses for replace-on-conflict inserts and for
        // deletes: compound keys for strings and colours, and the internal name for assets.
        db.execSQL("CREATE TABLE " + TABLE_STRING_RESOURCES + " ("
                + "compound_key TEXT PRIMARY KEY NOT NULL, "
                + "name TEXT, "
                + "language TEXT, "
                + "value TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_COLOR_RESOURCES + " ("
                + "compound_key TEXT PRIMARY KEY NOT NULL, "
                + "parent_key TEXT, "
                + "name TEXT, "
                + "value TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ASSETS_RESOURCES + " ("
                + "internal_name TEXT PRIMARY KEY NOT NULL, "
                + "path TEXT, "
                + "path_rtl TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change discards all rows and rebuilds the schema through onCreate,
        // whatever the old and new versions are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STRING_RESOURCES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COLOR_RESOURCES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ASSETS_RESOURCES);
        onCreate(db);
    }

    void addTableObserver(String table, Runnable observer) {
        synchronized (tableObservers) {
            List<Runnable> observers = tableObservers.get(table);
            // A list is made on the table's first registration and kept even after its last
            // observer leaves.
            if (observers == null) {
                observers = new CopyOnWriteArrayList<>();
                tableObservers.put(table, observers);
            }
            observers.add(observer);
        }
    }

    void removeTableObserver(String table, Runnable observer) {
        synchronized (tableObservers) {
            List<Runnable> observers = tableObservers.get(table);
            if (observers != null) {
                // Removing an observer that was never added, or one from an unknown table, does
                // nothing.
                observers.remove(observer);
            }
        }
    }

    /**
     * Tells the observers of a table (live queries) that its rows changed.
     */
    void notifyTableChanged(String table) {
        List<Runnable> observers;
        // Only the lookup is locked. The observers run outside the lock on the writer's thread, so
        // a slow observer does not block registration. An observer added or removed during the
        // loop does not disturb the copy-on-write iteration.
        synchronized (tableObservers) {
            observers = tableObservers.get(table);
        }
        if (observers != null) {
            for (Runnable observer : observers) {
                observer.run();
            }
        }
    }
}
