/*
 * Collects stateless helpers used across the app. They cover the version code, storing the push
 * registration state by enum constant name, pixel-to-dp conversion, a connectivity check, cleaning
 * text for file names, and German price text.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.Locale;

/**
 * Small app-wide helpers.
 */
public final class StaticMethods {
    private static final String PREF_C2DM_STATUS = "PREF_C2DM_STATUS";

    private StaticMethods() {}

    /** The app's version code, 0 if unknown. */
    public static int getVersionCode(Context _context) {
        try {
            return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e.getMessage());
            return 0;
        }
    }

    public static void setC2DMStatusInPrefs(Context _context, C2DMBaseReceiver.eC2DMRegStati _status) {
        // Stored by constant name, so reordering the enum keeps saved values readable. A renamed
        // constant would fall back to the default on read.
        Preferences.setPreference(_context, PREF_C2DM_STATUS, _status.name());
    }

    public static C2DMBaseReceiver.eC2DMRegStati getC2DMStatusFromPrefs(Context _context, C2DMBaseReceiver.eC2DMRegStati _default) {
        String strStatus = Preferences.getPreference(_context, PREF_C2DM_STATUS, null);
        if (strStatus != null) {
            try {
                // valueOf throws for a name no constant has; that is caught below, so the caller's
                // default is returned instead.
                return C2DMBaseReceiver.eC2DMRegStati.valueOf(strStatus);
            } catch (IllegalArgumentException e) {
                Logger.e("Unknown push status " + strStatus);
            }
        }
        return _default;
    }

    /** Pixels to dp with the display density. */
    public static int pxToDp2(int _px) {
        float density = SlitteApp.getAppContext().getResources().getDisplayMetrics().density;
        // At density 2.0, 101 px becomes 50.5 and Math.round makes it 51.
        return Math.round(_px / density);
    }

    public static boolean hasNetworkConnection(Context _context) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when there is no connectivity service or no active network.
        return info != null && info.isConnected();
    }

    /** Keeps letters, digits, '-' and '_'. */
    public static String removeInvalidCharsForScreenshots(String _text) {
        // Every character except letters, decimal digits, '_' and '-' is dropped: "Foto 1.png"
        // becomes "Foto1png". Null gives "".
        return _text == null ? "" : _text.replaceAll("[^\\p{L}\\p{Nd}_-]", "");
    }

    /** German price text, e.g. 12.5 -> "12,50 €" (with currency), "+12,50" (with plus, positive amount). */
    public static String createPriceString(double _amount, boolean _withCurrency, boolean _withPlus) {
        // Locale.GERMANY groups with '.' and uses ',' for decimals: 1234.5 gives "1.234,50". A
        // negative amount keeps its minus, and zero gets no plus.
        String price = String.format(Locale.GERMANY, "%,.2f", _amount);
        if (_withPlus && _amount > 0) {
            price = "+" + price;
        }
        return _withCurrency ? price + " \u20ac" : price;
    }
}
