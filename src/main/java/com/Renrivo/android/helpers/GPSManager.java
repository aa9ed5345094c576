package com.Renrivo.android.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.Renrivo.android.slitte.SlitteApp;

/**
 * Keeps the device's last known location.
 */
public class GPSManager {

    private static GPSManager INSTANCE;

    private volatile Location m_lastKnownLocation;
    private LocationListener m_liveListener;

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

    /** Hands each new location of the enabled providers to _listener on the main thread until stopLiveLocation; replaces an earlier listener. */
    public void startLiveLocation(LocationListener _listener) {
        stopLiveLocation();
        LocationManager lm = (LocationManager) SlitteApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return;
        m_liveListener = _listener;
        for (String provider : lm.getProviders(true)) {
            try {
                lm.requestLocationUpdates(provider, 1000, 0, _listener, Looper.getMainLooper());
            } catch (SecurityException e) {
                Logger.e(provider + ": " + e);
            }
        }
    }

    /** Ends the live location, if on. */
    public void stopLiveLocation() {
        LocationManager lm = (LocationManager) SlitteApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (m_liveListener != null && lm != null) lm.removeUpdates(m_liveListener);
        m_liveListener = null;
    }
}
