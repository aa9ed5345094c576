/*
 * Names callback kinds for web views; the constants carry no data, so only their names and
 * declaration order distinguish them.
 */
package com.Renrivo.android.slitte.web;

public enum ChaynsWebViewCallback {
    ON_TAPP_VISIBILITY_CHANGED,
    UPLOAD_IMAGE,
    QR_CODE,
    NFC_PERSONID,
    NFC_RFID,
    REQUEST_PERMISSION,
    BLUETOOTH,
    BLUETOOTH_CONNECT,
    BLUETOOTH_WRITE,
    BLUETOOTH_ENABLED,
    FTL,
    GEO_LOCATION,
    NETWORK_LISTENER,
    BACK_BUTTON,
    CLOSE_INTERNAL,
    ACCESS_TOKEN_CHANGE,
    SPEECH_TO_TEXT
}
