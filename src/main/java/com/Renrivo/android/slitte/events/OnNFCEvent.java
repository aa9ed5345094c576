package com.Renrivo.android.slitte.events;

/** Asks the activity to switch NFC foreground dispatch on or off. */
public class OnNFCEvent {
    private final boolean m_activate;

    public OnNFCEvent(boolean _value) {
        m_activate = _value;
    }

    public boolean isActivate() {
        return m_activate;
    }
}
