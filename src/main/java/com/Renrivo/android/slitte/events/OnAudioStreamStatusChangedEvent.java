package com.Renrivo.android.slitte.events;

/** The audio stream started (true) or stopped (false). */
public class OnAudioStreamStatusChangedEvent {
    private final boolean m_isPlaying;

    public OnAudioStreamStatusChangedEvent(boolean _value) {
        m_isPlaying = _value;
    }

    public boolean isIsPlaying() {
        return m_isPlaying;
    }
}
