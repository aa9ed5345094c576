package com.Renrivo.android.slitte.events;

import android.content.Intent;

/** An NFC tag intent reached the app from the system. */
public class OnNFCReceivedFromSystemIntentEvent {
    private final Intent m_intent;

    public OnNFCReceivedFromSystemIntentEvent(Intent _intent) {
        m_intent = _intent;
    }

    public Intent getIntent() {
        return m_intent;
    }
}
