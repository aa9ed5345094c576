package com.Renrivo.android.slitte.events;

/** The user answered the request to switch Bluetooth on. */
public class OnBluetoothEnabledCallback {
}
