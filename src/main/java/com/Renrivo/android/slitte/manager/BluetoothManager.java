// Stand-in for the Bluetooth LE scanner (the device radio): keeps a scanning flag.
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.helpers.Logger;

/**
 * Bluetooth scan state.
 */
public class BluetoothManager {

    private static BluetoothManager INSTANCE;

    private boolean m_bActive;

    public static synchronized BluetoothManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BluetoothManager();
        }
        return INSTANCE;
    }

    private BluetoothManager() {}

    public boolean isActive() {
        return m_bActive;
    }

    public void startScan() {
        Logger.enter();
        m_bActive = true;
    }

    public void stopScan() {
        Logger.enter();
        m_bActive = false;
    }
}
