package com.Renrivo.android.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

/**
 * Reads the tag id of an NFC intent.
 */
public class NFCReader {

    /** The tag id as upper-case hex, or null when the intent carries none. */
    public String getDataFromIntent(Intent _intent) {
        if (_intent == null) return null;
        byte[] id = _intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id == null) {
            Tag tag = _intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) id = tag.getId();
        }
        if (id == null || id.length == 0) return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : id) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
