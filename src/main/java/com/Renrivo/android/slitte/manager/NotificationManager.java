/*
 * Shows short in-app Crouton messages over an activity through a lazily created singleton, and
 * holds the id used for the welcome notification.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * In-app messages (Crouton) and the ids of the app's notifications.
 */
public class NotificationManager {

    /** Id of the welcome notification. */
    public static int NOTI_WELCOME = 6516;

    private static NotificationManager INSTANCE;

    /**
     * Created on the first call; synchronized, so concurrent first calls share one instance.
     */
    public static synchronized NotificationManager getInstace() {
        if (INSTANCE == null) {
            INSTANCE = new NotificationManager();
        }
        return INSTANCE;
    }

    private NotificationManager() {}

    public void showCrouton(Activity _activity, String _message) {
        // Defaults to the INFO style.
        showCrouton(_activity, _message, Style.INFO);
    }

    public void showCrouton(Activity _activity, String _message, Style _style) {
        // A null activity or message shows nothing instead of failing.
        if (_activity != null && _message != null) Crouton.makeText(_activity, _message, _style).show();
    }
}
