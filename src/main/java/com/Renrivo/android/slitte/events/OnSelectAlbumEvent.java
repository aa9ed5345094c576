package com.Renrivo.android.slitte.events;

/** Opens a photo album, given by its id (digits) or its name. */
public class OnSelectAlbumEvent {
    private final String m_selectedAlbum;

    public OnSelectAlbumEvent(String _selectedAlbum) {
        m_selectedAlbum = _selectedAlbum;
    }

    public String getSelectedAlbum() {
        return m_selectedAlbum;
    }
}
