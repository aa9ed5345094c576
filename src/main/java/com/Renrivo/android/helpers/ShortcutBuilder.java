/*
 * Builds a launcher shortcut for a tapp, whose intent starts SlitteActivity with the tapp id as an
 * extra, and asks the launcher to pin it.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;

/**
 * Launcher shortcuts that reopen a tapp.
 */
public class ShortcutBuilder {

    /** Asks the launcher to pin a shortcut starting SlitteActivity on this tapp. */
    public static void createShortcut(Tab _tab) {
        if (_tab == null) return;
        Context ctx = SlitteApp.getAppContext();
        Intent intent = new Intent(ctx, SlitteActivity.class)
                .setAction(Intent.ACTION_MAIN)
                .putExtra("PREF_LAST_SELECTED_TAPP", _tab.getTappID());
        // The label prefers the tab text and then its name. If both are empty, the location_name
        // string is used.
        String label = !TextUtils.isEmpty(_tab.getText()) ? _tab.getText() : _tab.getName();
        // The id depends only on the tapp id (tapp 42 gives "tapp_42"), so shortcuts for the same
        // tapp share one id.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(ctx, "tapp_" + _tab.getTappID())
                .setShortLabel(TextUtils.isEmpty(label) ? ctx.getString(R.string.location_name) : label)
                .setIcon(IconCompat.createWithResource(ctx, R.drawable.ic_launcher))
                .setIntent(intent)
                .build();
        // A false return means the launcher cannot pin. It is only logged; the caller is not told.
        if (!ShortcutManagerCompat.requestPinShortcut(ctx, info, null)) {
            Logger.e("Shortcut not supported by the launcher");
        }
    }
}
