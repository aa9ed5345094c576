package com.Renrivo.android.slitte.events;

/** Shows or hides the play/pause button of the audio stream. */
public class OnShowPlayPauseButton {
    private final boolean m_showing;

    public OnShowPlayPauseButton(boolean _value) {
        m_showing = _value;
    }

    public boolean isShowing() {
        return m_showing;
    }
}
