// Stand-in for BLE beacon monitoring (the device radio): keeps a monitoring flag and logs.
package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import com.Renrivo.android.helpers.Logger;

/**
 * Beacon monitoring state.
 */
public class BeaconHandler {

    private static BeaconHandler INSTANCE;

    private boolean m_bMonitoring;

    public static synchronized BeaconHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BeaconHandler();
        }
        return INSTANCE;
    }

    private BeaconHandler() {}

    /** Starts monitoring the stored beacons. */
    public void updateBeacons(Activity _activity) {
        m_bMonitoring = true;
        Logger.i("Beacon monitoring started");
    }

    /** Restarts a running monitoring. */
    public void restartBeaconMonitoring() {
        if (m_bMonitoring) Logger.i("Beacon monitoring restarted");
    }
}
