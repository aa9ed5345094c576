package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default shared preferences. Values are read by type from getAll(), so
 * a key written as int can be read as long and the other way round; a missing key or a value of
 * another type gives the default.
 */
public final class Preferences {

    private Preferences() {}

    private static SharedPreferences prefs(Context _context) {
        return PreferenceManager.getDefaultSharedPreferences(_context);
    }

    private static Object get(Context _context, String _key) {
        return prefs(_context).getAll().get(_key);
    }

    public static boolean getPreference(Context _context, String _key, boolean _default) {
        Object value = get(_context, _key);
        return value instanceof Boolean ? (Boolean) value : _default;
    }

    public static String getPreference(Context _context, String _key, String _default) {
        Object value = get(_context, _key);
        return value instanceof String ? (String) value : _default;
    }

    public static long getPreference(Context _context, String _key, long _default) {
        Object value = get(_context, _key);
        return value instanceof Number ? ((Number) value).longValue() : _default;
    }

    public static int getPreference(Context _context, String _key, int _default) {
        Object value = get(_context, _key);
        return value instanceof Number ? ((Number) value).intValue() : _default;
    }

    public static void setPreference(Context _context, String _key, boolean _value) {
        prefs(_context).edit().putBoolean(_key, _value).apply();
    }

    /** A null value removes the key. */
    public static void setPreference(Context _context, String _key, String _value) {
        prefs(_context).edit().putString(_key, _value).apply();
    }

    public static void setPreference(Context _context, String _key, long _value) {
        prefs(_context).edit().putLong(_key, _value).apply();
    }

    public static void setPreference(Context _context, String _key, int _value) {
        prefs(_context).edit().putInt(_key, _value).apply();
    }

    public static boolean exists(Context _context, String _key) {
        return prefs(_context).contains(_key);
    }
}
