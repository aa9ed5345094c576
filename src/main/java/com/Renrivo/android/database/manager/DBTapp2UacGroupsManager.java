/*
 * Records which tapp is visible to which access group as pairs in the shared database. It resolves
 * a list of groups to tapp ids and a tapp to its groups. Inserts skip pairs already stored, so
 * syncing the same data again adds nothing twice; deleteAll removes every pair.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * n:m table tapp <-> UAC group ("tapp2uacgroups"); each pair is stored once. Group 0 = visible
 * without group, -1 = group-1 tapp that is not admin-only.
 */
public class DBTapp2UacGroupsManager extends DBBaseManager {
    public static final String TABLE = "tapp2uacgroups";

    private static DBTapp2UacGroupsManager INSTANCE;

    public static synchronized DBTapp2UacGroupsManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBTapp2UacGroupsManager();
        }
        return INSTANCE;
    }

    @Override
    public void onCreateTable(SQLiteDatabase _database) {
        _database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (tappid integer, uacgroupid integer, UNIQUE (tappid, uacgroupid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
        // no older layout
    }

    public void insert(int _tappId, int _uacGroupId) {
        open();
        ContentValues values = new ContentValues();
        values.put("tappid", _tappId);
        values.put("uacgroupid", _uacGroupId);
        // With the UNIQUE pair and CONFLICT_IGNORE, inserting (5, 0) twice leaves one row and
        // raises no error.
        database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Distinct tapp ids mapped to any of the groups; empty for no groups. */
    public ArrayList<Integer> getTappIDs(ArrayList<Integer> _uacGroups) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        // Returning early avoids building "IN ()", which SQLite would reject.
        if (_uacGroups == null || _uacGroups.isEmpty()) {
            return result;
        }
        String[] args = new String[_uacGroups.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(_uacGroups.get(i));
        }
        // One placeholder per group: groups [0, 1] give "IN (?,?)" with arguments "0" and "1", so
        // the values are never spliced into the SQL text.
        String placeholders = TextUtils.join(",", Collections.nCopies(args.length, "?"));
        // DISTINCT makes a tapp mapped to both group 0 and group 1 appear once. No ORDER BY is
        // given, so the order is whatever SQLite returns.
        readInts(getDataset(TABLE, "tappid", "WHERE uacgroupid IN (" + placeholders + ")", null, true, 0, args), result);
        return result;
    }

    /** The groups of a tapp, never null. */
    public ArrayList<Integer> getUACIDs(int _tappId) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        readInts(getDataset(TABLE, "uacgroupid", "WHERE tappid=?", null, false, 0, String.valueOf(_tappId)), result);
        return result;
    }

    public void deleteAll() {
        // A null clause with no arguments makes del delete every row.
        del(TABLE, null);
    }

    private static void readInts(Cursor _cursor, ArrayList<Integer> _into) {
        try {
            while (_cursor.moveToNext()) {
                _into.add(_cursor.getInt(0));
            }
        } finally {
            _cursor.close();
        }
    }
}
