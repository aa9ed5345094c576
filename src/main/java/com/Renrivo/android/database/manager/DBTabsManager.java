/*
 * Stores app tabs as rows of the SQLite table "tabs" and maps between those rows and Tab objects.
 * onCreateTable and onUpgrade build the schema and add columns step by step for older database
 * versions. The read methods call open(), query through getDataset or getCount, and turn each row
 * into a Tab with fillTabWithCursor. addTab writes with insert-or-replace on the unique name. Tab
 * writes, filtered reads and deleteAll also update or read the group table in
 * DBTapp2UacGroupsManager, so the two tables stay in step.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;

public class DBTabsManager extends DBBaseManager {
    /**
     * Also prefixes the unique index name, giving "tabs_INDEX", so renaming the table renames the
     * index too.
     */
    public final static String TAB_TABLE = "tabs";

    //{ create table
    private static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TAB_TABLE + " (name text, display integer, timestamp long, sortid integer, text text, url text, browser text, tapptypeid integer, hinttext text, icon text, rssdisplaytype integer, rssshowrssdate integer default 1, introtext text, tappimage text, " +
                    " headline text, tappid integer, showonlyinadminmode integer, posttobitwebtoken integer, " +
                    " sendauthenticationheader integer default 1, " +
                    " isexclusiveview integer, requireslogin integer" +
                    ", resourceCaching integer, hidetitleimage integer)";
    //}

    @Override
    public void onCreateTable(SQLiteDatabase _database) {
        Logger.enter();

        _database.execSQL(CREATE_TABLE);
        // The unique index on name is what lets addTab's CONFLICT_REPLACE swap out an existing row
        // with the same name instead of adding a second one; without it, re-adding a tab would
        // duplicate rows.
        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + TAB_TABLE + "_INDEX ON " + TAB_TABLE + "(name)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
        Logger.enter();

        // Timestamp zurücksetzen
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TAPP_TIMESTAMP", 0);

        // Upgrade database
        if (_oldVersion < 38) {
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD rssshowrssdate text");
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD introtext text");
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD tappimage text");
        }
        if (_oldVersion < 40) {
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD headline text");
        }
        if (_oldVersion < 42) {
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD tappid integer");
        }
        if (_oldVersion < 46) {
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD showonlyinadminmode integer");
        }
        if (_oldVersion < 47) {
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD posttobitwebtoken integer");
            // The default of 1 makes rows that existed before this column read back as true in
            // fillTabWithCursor, which tests for a value greater than 0.
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD sendauthenticationheader integer" +
                    " default 1");
        }
        if (_oldVersion < 48) {
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD isexclusiveview integer");
        }
        if (_oldVersion < 49) {
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD requireslogin integer");
        }
        if (_oldVersion < 50) {
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD resourceCaching integer");
        }
        if (_oldVersion < 51) {
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD hidetitleimage integer");
        }
    }

    private static DBTabsManager INSTANCE = null;

    /**
     * Creates the manager on first call and hands out that same object until clearInstance resets
     * the field, after which the next call builds a fresh one.
     */
    public static DBTabsManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBTabsManager();
        }
        return INSTANCE;
    }

    /**
     * Although an instance method, this resets the shared static field, so it affects every later
     * getInstance caller.
     */
    public void clearInstance() {
        INSTANCE = null;
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Returns the first row whose tappid matches, built by fillTabWithCursor. It returns null when
     * no row matches, when the cursor is null, or when an exception is caught.
     */
    public Tab getTabByTappID(int _tappID) {
        Logger.enter();

        // Each query method opens the database first. The cursor is closed in finally, but the
        // database is left open.
        open();

        Cursor mCursor = null;
        Tab tabDetail = null;

        try {
            String whereArg = "WHERE tappid=" + _tappID;
            mCursor = getDataset(TAB_TABLE, "*", whereArg, null, false, 1);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    tabDetail = fillTabWithCursor(mCursor);
                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed on this path as well.
                    return tabDetail;
                }
            } else {
                Logger.e("Cursor == null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return tabDetail;
    }

    /**
     * Returns true when at least one of the given tappids has a row. A null or empty list, or any
     * caught exception, gives false.
     */
    public boolean areTappsThere(ArrayList<Integer> _tappIDs) {
        if ((_tappIDs == null) || (_tappIDs.size() <= 0)) {
            return false;
        }

        boolean retval = false;
        open();

        try {
            String where = "WHERE ";
            int j = 0;
            // For the list [3, 7] the loop builds "WHERE tappid=3 or tappid=7".
            for (j = 0; j < _tappIDs.size(); j++) {
                if (j == 0) {
                    where += "tappid=" + String.valueOf(_tappIDs.get(j));
                } else {
                    where += " or tappid=" + String.valueOf(_tappIDs.get(j));
                }
            }
            int count = getCount(TAB_TABLE, "*", where);
            if (count > 0) {
                retval = true;
            } else {
                retval = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retval;
    }

    /**
     * Collects the tappid of every displayed row. It returns null, not an empty list, when nothing
     * matches or an exception is caught.
     */
    public ArrayList<Integer> getTappIDs() {
        ArrayList<Integer> retval = null;
        open();

        Cursor mCursor = null;
        try {
            // Only the tappid column is requested, so the cursor carries just that one column.
            mCursor = getDataset(TAB_TABLE, "tappid", "WHERE display=1", null, true, 0);

            if ((mCursor != null) && (mCursor.moveToFirst())) {
                retval = new ArrayList<Integer>();
                int iCursorColumnIndex;
                do {
                    iCursorColumnIndex = mCursor.getColumnIndex("tappid");
                    retval.add(mCursor.getInt(iCursorColumnIndex));
                }
                while (mCursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return retval;
    }


    /**
     * Looks up a tab by exact name and returns null if it is not found. String.valueOf turns a
     * null name into the text "null", so a null argument searches for that literal name.
     */
    public Tab getTab(String _strTabName) {
        Logger.enter();

        open();

        Cursor mCursor = null;
        Tab tabDetail = null;

        try {
            // sqlEscapeString quotes the name and doubles any single quotes, so a name like O'Neil
            // stays one SQL string literal.
            String whereArg = "WHERE name=" + DatabaseUtils.sqlEscapeString(String.valueOf(_strTabName));
            mCursor = getDataset(TAB_TABLE, "*", whereArg, null, false, 1);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    tabDetail = fillTabWithCursor(mCursor);
                    return tabDetail;
                }
            } else {
                Logger.e("Cursor == null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) mCursor.close();
        }

        // Reached only when no tab was returned: no matching row, a null cursor, or a caught
        // exception.
        Logger.e("Fehler beim Abrufen des Tabs \"" + _strTabName + "\"!");
        return tabDetail;
    }

    public HashMap<String, Tab> getTabs(boolean _bOnlyRSSTabs) {
        return getTabs(_bOnlyRSSTabs, null, false);
    }

    public HashMap<String, Tab> getTabs(boolean _bOnlyRSSTabs, boolean _ignoreUACGroups) {
        return getTabs(_bOnlyRSSTabs, null, _ignoreUACGroups);
    }

    /**
     * Returns displayed tabs keyed by name, narrowed in up to three ways: by the allowed group
     * mappings unless _ignoreUACGroups is set, to tapptypeid 6 if _bOnlyRSSTabs is set, and to
     * tabs that need no login when the user is logged out. The result is null only on a null
     * cursor or a caught exception.
     */
    public HashMap<String, Tab> getTabs(boolean _bOnlyRSSTabs, ArrayList<Integer> _uacgroups, boolean _ignoreUACGroups) {
        Logger.enter();

        Cursor mCursor = null;
        final HashMap<String, Tab> hmTabs = new HashMap<String, Tab>();

        open();
        try {
            // Auf die Tapps der UAC-Gruppen einschraenken
            String tappselection = "";
            if (!_ignoreUACGroups) {
                if (_uacgroups == null) {
                    _uacgroups = new ArrayList<Integer>();
                }
                // Group 0 is always added to the groups queried, and the list passed in is itself
                // changed. addTab maps tabs that have no groups to 0, so those tabs match any
                // group filter.
                _uacgroups.add(0);
                ArrayList<Integer> tappIds = DBTapp2UacGroupsManager.getInstance().getTappIDs(_uacgroups);
                // If no tapp matches the groups, no tab is returned.
                if ((tappIds != null) && (tappIds.size() > 0)) {
                    tappselection += " AND (";
                    // For tappIds [4, 9] this builds " AND ( tappid==4 OR  tappid==9)", which is
                    // appended to the display condition.
                    for (int i = 0; i < tappIds.size(); i++) {
                        String andOr = "";
                        if (i > 0) {
                            andOr = " OR ";
                        }
                        tappselection += andOr + " tappid==" + String.valueOf(tappIds.get(i));
                    }
                    tappselection += ")";
                } else {
                    // " AND 0" makes the whole WHERE clause false, so the query returns no rows
                    // and the method returns an empty map.
                    tappselection += " AND 0";
                }
            }
            String strRequireLogin = "";
            if (!LoginManager.getInstance().isLoggedIn()) {
                // Rows whose requireslogin is NULL are also excluded, because NULL=0 is not true
                // in SQL.
                strRequireLogin = " AND requireslogin=0";
            }
            if (_bOnlyRSSTabs) {
                // Type id 6 is the same value that fillTabWithCursor maps to the Ticker data type.
                mCursor = getDataset(TAB_TABLE, "*", "WHERE display=1 AND tapptypeid=6" + tappselection + strRequireLogin, "showonlyinadminmode DESC, sortid", true, 0);
            } else {
                mCursor = getDataset(TAB_TABLE, "*", "WHERE display=1" + tappselection + strRequireLogin, "showonlyinadminmode DESC, sortid", true, 0);
            }
            boolean loggedIN = LoginManager.getInstance().isLoggedIn();
            if (mCursor != null) {

                if (mCursor.moveToFirst()) {
                    do {
                        final Tab tab = fillTabWithCursor(mCursor);
                        tab.setUACIDs(DBTapp2UacGroupsManager.getInstance().getUACIDs(tab.getTappID()));
                        // When logged out, a tab is dropped if its group list has more than one
                        // entry or contains 1. For example, [0] or [5] is kept, [1] or [2, 5] is
                        // dropped, and a null list is kept.
                        if (loggedIN == false) {
                            // Ohne Login nur Tabs mit hoechstens einer UAC-Gruppe ungleich 1
                            if ((tab.getUACIDs() != null) && ((tab.getUACIDs().size() > 1) || tab.getUACIDs().contains(1))) {
                            } else {
                                hmTabs.put(tab.getName(), tab);
                            }
                        } else {
                            // Keys are tab names, which the unique index keeps distinct, so no
                            // entry overwrites another.
                            hmTabs.put(tab.getName(), tab);
                        }
                    }
                    while (mCursor.moveToNext());
                }
                // A non-null cursor always yields a map, and that map is empty when no rows match.
                return hmTabs;
            } else {
                Logger.e("Cursor == null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) mCursor.close();
        }

        Logger.e("Fehler beim Abrufen der Tabs!");
        return null;
    }

    public HashMap<String, Tab> getTabs() {
        return getTabs(false, null, false);
    }

    public HashMap<String, Tab> getTabs(ArrayList<Integer> _uacGroups) {
        return getTabs(false, _uacGroups, false);
    }

    /**
     * Saves the tab's fields as one row, storing each boolean flag as 1 or 0, then records its
     * group mappings. Returns false when the database is not open or the insert fails; in both
     * cases no mappings are written.
     */
    public boolean addTab(Tab _tab) {
        Logger.enter();

        open();

        final String strName = _tab.getName();

        // fill content values
        final ContentValues cvTab = new ContentValues();
        cvTab.put("name", strName);
        cvTab.put("display", _tab.isDisplayed());
        // nur einen Wert einfügen wenn größer 0 - ansonsten bleibt der vorhandene Wert erhalten
        if (_tab.getTimestamp() > 0) {
            cvTab.put("timestamp", _tab.getTimestamp());
        }
        cvTab.put("sortid", _tab.getSortId());
        cvTab.put("text", _tab.getText());
        cvTab.put("url", _tab.getUrl());
        cvTab.put("browser", _tab.getBrowser());
        cvTab.put("icon", _tab.getIcon());
        cvTab.put("tapptypeid", _tab.getTappTypeID());
        cvTab.put("hinttext", _tab.getHintText());

        cvTab.put("rssdisplaytype", _tab.getRssDisplayType());
        cvTab.put("rssshowrssdate", _tab.getShowRSSDate() ? 1 : 0);
        cvTab.put("introtext", _tab.getIntroText());
        cvTab.put("tappimage", _tab.getTappImage());

        cvTab.put("headline", _tab.getHeadline());
        cvTab.put("tappid", _tab.getTappID());

        cvTab.put("showonlyinadminmode", _tab.isShowOnlyAdminMode() ? 1 : 0);
        cvTab.put("posttobitwebtoken", _tab.isLoadPostURL() ? 1 : 0);
        cvTab.put("sendauthenticationheader", _tab.isSendAuthenticationHeader() ? 1 : 0);

        cvTab.put("isexclusiveview", _tab.isExclusiveView() ? 1 : 0);

        cvTab.put("requireslogin", _tab.requiresLogin() ? 1 : 0);

        cvTab.put("resourceCaching", _tab.isResourceCaching() ? 1 : 0);
        cvTab.put("hidetitleimage", _tab.isHideTitleImage() ? 1 : 0);

        // save to database
        boolean success = true;
        if ((database != null) && database.isOpen()) {
            // insert into DB or update when existing
            if (database.insertWithOnConflict(TAB_TABLE, null, cvTab, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                Logger.e("Fehler beim Hinzufuegen des Tabs!");
                success = false;
            } else {
                // Insert into Tapp2UacGroup
                if ((_tab.getUACIDs() != null) && (_tab.getUACIDs().size() > 0)) {
                    // Adds one mapping per group id. Mappings already stored for this tappid are
                    // not removed here.
                    for (Integer uacgroupId : _tab.getUACIDs()) {
                        DBTapp2UacGroupsManager.getInstance().insert(_tab.getTappID(), uacgroupId);
                    }
                    // An extra mapping with group -1 is written only when the tab is not
                    // admin-only and its groups include 1.
                    if (!_tab.isShowOnlyAdminMode() && _tab.getUACIDs().contains(1)) {
                        DBTapp2UacGroupsManager.getInstance().insert(_tab.getTappID(), -1);
                    }
                } else {
                    // A tab with no groups of its own gets group 0, but only if the table holds no
                    // mapping for its tappid yet.
                    ArrayList<Integer> uacids = DBTapp2UacGroupsManager.getInstance().getUACIDs(_tab.getTappID());
                    if (uacids.size() == 0) {
                        DBTapp2UacGroupsManager.getInstance().insert(_tab.getTappID(), 0);
                    }
                }
            }
        } else {
            Logger.e("Fehler beim Hinzufuegen des Tabs!");
            success = false;
        }
        return success;
    }

    public void delete(String _name) {
        // Removes only the tab row; unlike deleteAll, it leaves the tab's group mappings in place.
        del(TAB_TABLE, " name=" + DatabaseUtils.sqlEscapeString(String.valueOf(_name)));
    }

    public void deleteAll() {
        // A null where clause removes every tab row, and the group mappings are then cleared as
        // well.
        del(TAB_TABLE, null);
        DBTapp2UacGroupsManager.getInstance().deleteAll();
    }

    /**
     * Copies each column into the Tab only if the cursor has it (getColumnIndex gives -1
     * otherwise), so a narrower projection leaves the missing fields at Tab's defaults. Integer
     * flags count as true when greater than 0.
     */
    public Tab fillTabWithCursor(Cursor _cursor) {
        final Tab tab = new Tab();

        int iCursorColumnIndex;

        iCursorColumnIndex = _cursor.getColumnIndex("name");
        if (iCursorColumnIndex != -1) {
            tab.setName(_cursor.getString(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("display");
        if (iCursorColumnIndex != -1) {
            tab.setDisplayed(_cursor.getInt(iCursorColumnIndex) > 0);
        }

        iCursorColumnIndex = _cursor.getColumnIndex("timestamp");
        if (iCursorColumnIndex != -1) {
            tab.setTimestamp(_cursor.getLong(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("sortid");
        if (iCursorColumnIndex != -1) {
            tab.setSortId(_cursor.getInt(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("text");
        if (iCursorColumnIndex != -1) {
            tab.setText(_cursor.getString(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("url");
        if (iCursorColumnIndex != -1) {
            tab.setUrl(_cursor.getString(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("icon");
        if (iCursorColumnIndex != -1) {
            tab.setIcon(_cursor.getString(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("browser");
        if (iCursorColumnIndex != -1) {
            tab.setBrowser(_cursor.getString(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("tapptypeid");
        if (iCursorColumnIndex != -1) {
            tab.setTappTypeID(_cursor.getInt(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("hinttext");
        if (iCursorColumnIndex != -1) {
            tab.setHintText(_cursor.getString(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("rssdisplaytype");
        if (iCursorColumnIndex != -1) {
            tab.setRssDisplayType(_cursor.getInt(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("rssshowrssdate");
        if (iCursorColumnIndex != -1) {
            // Unlike the other flags, only exactly 1 counts as true here, so a stored 2 reads as
            // false.
            tab.setShowRSSDate(_cursor.getInt(iCursorColumnIndex) == 1);
        }
        iCursorColumnIndex = _cursor.getColumnIndex("introtext");
        if (iCursorColumnIndex != -1) {
            tab.setIntroText(_cursor.getString(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("tappimage");
        if (iCursorColumnIndex != -1) {
            tab.setTappImage(_cursor.getString(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("headline");
        if (iCursorColumnIndex != -1) {
            tab.setHeadline(_cursor.getString(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("tappid");
        if (iCursorColumnIndex != -1) {
            tab.setTappID(_cursor.getInt(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("showonlyinadminmode");
        if (iCursorColumnIndex != -1) {
            // Logs this value at error level for every row read, including on each getTabs call.
            Logger.e("Tab Admin: " + tab.getText() + " Value: " + _cursor.getInt(iCursorColumnIndex));
            tab.setShowOnlyAdminMode(_cursor.getInt(iCursorColumnIndex) > 0);
        }

        iCursorColumnIndex = _cursor.getColumnIndex("posttobitwebtoken");
        if (iCursorColumnIndex != -1) {
            tab.setLoadPostURL(_cursor.getInt(iCursorColumnIndex) > 0);
        }

        iCursorColumnIndex = _cursor.getColumnIndex("sendauthenticationheader");
        if (iCursorColumnIndex != -1) {
            tab.setSendAuthenticationHeader(_cursor.getInt(iCursorColumnIndex) > 0);
        }

        iCursorColumnIndex = _cursor.getColumnIndex("isexclusiveview");
        if (iCursorColumnIndex != -1) {
            tab.setIsExclusiveTapp(_cursor.getInt(iCursorColumnIndex) > 0);
        }

        iCursorColumnIndex = _cursor.getColumnIndex("requireslogin");
        if (iCursorColumnIndex != -1) {
            tab.setRequiresLogin(_cursor.getInt(iCursorColumnIndex) > 0);
        }

        iCursorColumnIndex = _cursor.getColumnIndex("resourceCaching");
        if (iCursorColumnIndex != -1) {
            tab.setResourceCaching(_cursor.getInt(iCursorColumnIndex) > 0);
        }

        iCursorColumnIndex = _cursor.getColumnIndex("hidetitleimage");
        if (iCursorColumnIndex != -1) {
            tab.setHideTitleImage(_cursor.getInt(iCursorColumnIndex) > 0);
        }

        // set hardcoded DataType for views
        if (tab.getName().equalsIgnoreCase("Albums")) {
            // Matching "Albums" ignores case and wins over type id 6. This line calls getName() on
            // the name field, so the cursor must carry the name column or a NullPointerException
            // follows.
            tab.setDataType(Globals.eDataTypes.Album);
        } else if (tab.getTappTypeID() == 6) {
            tab.setDataType(Globals.eDataTypes.Ticker);
        }

        // Tabs that are neither named Albums nor of type 6 keep whatever data type Tab starts
        // with.
        return tab;
    }
}
