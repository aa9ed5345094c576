package com.Renrivo.android.database.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;

/**
 * Base of the table managers: all share one SQLiteOpenHelper on "slitte.db". Managers are created
 * lazily, so each one creates its table (CREATE TABLE IF NOT EXISTS) and, if the database was
 * upgraded in this process, runs its onUpgrade once, on its first open(). Where texts of
 * getDataset/getCount include the "WHERE " keyword, del takes a bare clause; values go in as
 * selection arguments.
 */
public abstract class DBBaseManager {
    private static final String DB_NAME = "slitte.db";
    private static final int DB_VERSION = 51;

    private static Helper s_helper;

    protected SQLiteDatabase database;
    private Helper m_openedWith;

    private static class Helper extends SQLiteOpenHelper {
        private final Context m_context;
        private int m_oldVersion;

        Helper(Context _context) {
            super(_context, DB_NAME, null, DB_VERSION);
            m_context = _context;
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            // tables are created by each manager on its first open()
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
            m_oldVersion = _oldVersion;
        }
    }

    private static synchronized Helper getHelper() {
        Context context = SlitteApp.getAppContext();
        if (s_helper == null || s_helper.m_context != context) {
            s_helper = new Helper(context);
        }
        return s_helper;
    }

    public abstract void onCreateTable(SQLiteDatabase _database);

    public abstract void onUpgrade(SQLiteDatabase _database, int _oldVersion);

    /** Opens the database if needed; cheap when already open. */
    public synchronized void open() {
        Helper helper = getHelper();
        if (database != null && database.isOpen() && m_openedWith == helper) {
            return;
        }
        database = helper.getWritableDatabase();
        if (m_openedWith != helper) {
            m_openedWith = helper;
            if (helper.m_oldVersion > 0) {
                try {
                    onUpgrade(database, helper.m_oldVersion);
                } catch (SQLException e) {
                    Logger.e(e.getMessage());
                }
            }
            onCreateTable(database);
        }
    }

    /** Closes the shared database; every manager opens it again on its next query. */
    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }

    /** SELECT [DISTINCT] columns FROM table where [ORDER BY orderBy] [LIMIT limit]; limit 0 = none. */
    protected Cursor getDataset(String _table, String _columns, String _where, String _orderBy, boolean _distinct, int _limit,
            String... _args) {
        open();
        StringBuilder sql = new StringBuilder("SELECT ").append(_distinct ? "DISTINCT " : "").append(_columns).append(" FROM ").append(_table);
        if (_where != null) {
            sql.append(' ').append(_where);
        }
        if (_orderBy != null) {
            sql.append(" ORDER BY ").append(_orderBy);
        }
        if (_limit > 0) {
            sql.append(" LIMIT ").append(_limit);
        }
        return database.rawQuery(sql.toString(), _args);
    }

    /** Number of rows: SELECT COUNT(columns) FROM table where. */
    public int getCount(String _table, String _columns, String _where, String... _args) {
        open();
        Cursor cursor = database.rawQuery("SELECT COUNT(" + _columns + ") FROM " + _table + (_where != null ? " " + _where : ""), _args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Deletes the rows matching the clause (without "WHERE"), all rows for null. */
    protected void del(String _table, String _whereClause, String... _args) {
        open();
        database.delete(_table, _whereClause, _args.length > 0 ? _args : null);
    }
}
