/*
 * Registers the HockeySDK update check and crash-report sending for an activity. Both point at the
 * server URL and app id read from string resources, and neither passes a listener.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import com.Renrivo.android.slitte.R;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * HockeySDK update and crash-report checks against the server of R.string.hockeyapp_server_url.
 */
public class HockeyAppManager {

    public static void checkForUpdates(Activity _activity) {
        UpdateManager.register(_activity, _activity.getString(R.string.hockeyapp_server_url), _activity.getString(R.string.hockeyapp_app_id), null);
    }

    public static void checkForCrashes(Activity _activity) {
        CrashManager.register(_activity, _activity.getString(R.string.hockeyapp_server_url), _activity.getString(R.string.hockeyapp_app_id), null);
    }
}
