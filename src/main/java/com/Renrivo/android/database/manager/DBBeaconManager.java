/*
 * Keeps the site's beacon identifiers in the shared database, one row per uuid/major/minor triple,
 * and reports whether any are stored.
 */
package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

/**
 * The site's BLE beacons ("beacons": uuid, major, minor).
 */
public class DBBeaconManager extends DBBaseManager {
    public static final String TABLE = "beacons";

    private static DBBeaconManager INSTANCE;

    public static synchronized DBBeaconManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBBeaconManager();
        }
        return INSTANCE;
    }

    @Override
    public void onCreateTable(SQLiteDatabase _database) {
        // The UNIQUE triple keeps the same beacon from being stored twice.
        _database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (uuid text, major integer, minor integer, UNIQUE (uuid, major, minor))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
        // no older layout
    }

    public boolean hasBeacons() {
        // COUNT(*) counts every row; getCount yields 0 when no result row comes back.
        return getCount(TABLE, "*", null) > 0;
    }
}
