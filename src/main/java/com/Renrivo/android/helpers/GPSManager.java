package com.Renrivo.android.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.Renrivo.android.slitte.SlitteApp;

/**
 * Keeps the device's last known location.
 */
public class GPSManager {

    private static GPSManager INSTANCE;

    private volatile Location m_lastKnownLocation;

    public static synchronized GPSManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new GPSManager();
        }
        return INSTANCE;
    }

    private GPSManager() {}

    /** Keeps the newest last known location of the GPS, network and passive providers. */
    public void saveLastKnwownLocation() {
        LocationManager lm = (LocationManager) SlitteApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return;
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (Exception e) {
                Logger.e(provider + ": " + e);
            }
        }
        if (best != null) m_lastKnownLocation = best;
    }

    /** The kept location (looked up when none is kept yet), or null. */
    public Location getLastKnownLocation() {
        if (m_lastKnownLocation == null) saveLastKnwownLocation();
        return m_lastKnownLocation;
    }
}
