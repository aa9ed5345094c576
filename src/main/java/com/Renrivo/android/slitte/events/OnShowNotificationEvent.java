package com.Renrivo.android.slitte.events;

/** Shows a message in the app (crouton). */
public class OnShowNotificationEvent {
    private final String m_message;

    public OnShowNotificationEvent(String _message) {
        m_message = _message;
    }

    public String getMessage() {
        return m_message;
    }
}
