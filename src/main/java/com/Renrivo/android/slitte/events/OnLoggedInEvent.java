package com.Renrivo.android.slitte.events;

/** A login finished, successfully or not. */
public class OnLoggedInEvent {
    private final boolean m_success;

    public OnLoggedInEvent(boolean _value) {
        m_success = _value;
    }

    public boolean isSuccess() {
        return m_success;
    }
}
