/*
 * Stores the site's albums as Gson JSON rows in the shared database and parses them back. Callers
 * can read the whole list in save order, or one album by id or by case-insensitive name. Each save
 * replaces the whole table inside one transaction.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Album;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * The site's photo albums ("albums": id, name, json = the whole Album), in the order they were saved.
 */
public class DBAlbumsManager extends DBBaseManager {
    public static final String TABLE = "albums";

    private static DBAlbumsManager INSTANCE;

    /**
     * One Gson instance writes the json column and parses it back, so both sides use the same
     * field mapping.
     */
    private final Gson m_gson = new Gson();

    public static synchronized DBAlbumsManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBAlbumsManager();
        }
        return INSTANCE;
    }

    @Override
    public void onCreateTable(SQLiteDatabase _database) {
        // id is UNIQUE, so albums sharing an id cannot both be kept.
        _database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id integer UNIQUE, name text, json text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
        // no older layout
    }

    /** Replaces all stored albums. */
    public void saveAlbums(List<Album> _albums) {
        open();
        database.beginTransaction();
        try {
            // The clearing and refilling happen in the same transaction. If any insert throws
            // before setTransactionSuccessful, endTransaction rolls back and the previous albums
            // remain. A null list just empties the table.
            database.delete(TABLE, null, null);
            if (_albums != null) {
                for (Album album : _albums) {
                    ContentValues values = new ContentValues();
                    values.put("id", album.getId());
                    values.put("name", album.getName());
                    values.put("json", m_gson.toJson(album));
                    // With CONFLICT_REPLACE, a list holding two albums with the same id does not
                    // fail; the later one replaces the earlier row.
                    database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public List<Album> getAlbums() {
        // Ordered by rowid, which follows the insert order of the last save. A limit of 0 adds no
        // LIMIT clause.
        return read(getDataset(TABLE, "json", null, "rowid", false, 0));
    }

    /** The album with this id, or null. */
    public Album getAlbum(long _id) {
        List<Album> albums = read(getDataset(TABLE, "json", "WHERE id=?", null, false, 1, String.valueOf(_id)));
        return albums.isEmpty() ? null : albums.get(0);
    }

    /** The album with this name (case ignored), or null. */
    public Album getAlbum(String _name) {
        // String.valueOf turns a null name into the text "null", so a null lookup matches an album
        // stored under that literal name.
        List<Album> albums = read(getDataset(TABLE, "json", "WHERE name=? COLLATE NOCASE", null, false, 1, String.valueOf(_name)));
        return albums.isEmpty() ? null : albums.get(0);
    }

    private List<Album> read(Cursor _cursor) {
        List<Album> albums = new ArrayList<Album>();
        try {
            while (_cursor.moveToNext()) {
                try {
                    albums.add(m_gson.fromJson(_cursor.getString(0), Album.class));
                } catch (JsonParseException e) {
                    Logger.e(e.getMessage());
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading throws.
            _cursor.close();
        }
        return albums;
    }
}
