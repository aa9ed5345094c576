// Stand-in for the Bluetooth LE scanner (the device radio): keeps a scanning flag and hands the devices reported
// to onDeviceFound (what the radio would find) to the scan's listener.
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * Bluetooth scan state.
 */
public class BluetoothManager {

    private static BluetoothManager INSTANCE;

    private boolean m_bActive;
    private IValueCallback<Device> m_listener;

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

    /** Starts a scan; each found device goes to _listener until stopScan. */
    public void startScan(IValueCallback<Device> _listener) {
        Logger.enter();
        m_listener = _listener;
        m_bActive = true;
    }

    public void stopScan() {
        Logger.enter();
        m_bActive = false;
        m_listener = null;
    }

    /** A device the radio found; reported while a scan runs. */
    public void onDeviceFound(Device _device) {
        IValueCallback<Device> listener = m_listener;
        if (m_bActive && listener != null) listener.callback(_device);
    }

    /** A found device (Gson: name, address, rssi in dBm). */
    public static class Device {
        private final String name;
        private final String address;
        private final int rssi;

        public Device(String _name, String _address, int _rssi) {
            name = _name;
            address = _address;
            rssi = _rssi;
        }
    }
}
