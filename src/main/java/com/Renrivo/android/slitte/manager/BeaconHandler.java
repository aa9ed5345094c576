// Stand-in for BLE beacon monitoring (the device radio): "monitors" the beacons stored in DBBeaconManager by keeping their number.
package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.helpers.Logger;

/**
 * Beacon monitoring state.
 */
public class BeaconHandler {

    private static BeaconHandler INSTANCE;

    private volatile int m_iMonitored = -1;

    public static synchronized BeaconHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BeaconHandler();
        }
        return INSTANCE;
    }

    private BeaconHandler() {}

    /** Starts monitoring the stored beacons. */
    public void updateBeacons(Activity _activity) {
        m_iMonitored = DBBeaconManager.getInstance().getCount(DBBeaconManager.TABLE, "*", null);
        Logger.i("Beacon monitoring started for " + m_iMonitored + " beacons");
    }

    /** Restarts a running monitoring with the beacons stored now. */
    public void restartBeaconMonitoring() {
        if (m_iMonitored >= 0) updateBeacons(null);
    }

    /** Number of monitored beacons, -1 while monitoring is off. */
    public int getMonitoredBeacons() {
        return m_iMonitored;
    }
}
