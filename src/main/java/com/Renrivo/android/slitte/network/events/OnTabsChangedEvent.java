package com.Renrivo.android.slitte.network.events;

/**
 * The stored tapps changed. onlyLeftMenuChange: only the menu needs a refresh. A tapp name, if
 * given, is selected afterwards; the drawer can be closed or opened with it.
 */
public class OnTabsChangedEvent {
    private final boolean m_onlyLeftMenuChange;
    private final String m_tappName;
    private final boolean m_forceCloseDrawer;
    private final boolean m_forceShowDrawer;

    public OnTabsChangedEvent(boolean _onlyLeftMenuChange) {
        this(_onlyLeftMenuChange, null, false, false);
    }

    public OnTabsChangedEvent(boolean _onlyLeftMenuChange, String _tappName, boolean _forceCloseDrawer, boolean _forceShowDrawer) {
        m_onlyLeftMenuChange = _onlyLeftMenuChange;
        m_tappName = _tappName;
        m_forceCloseDrawer = _forceCloseDrawer;
        m_forceShowDrawer = _forceShowDrawer;
    }

    public boolean isOnlyLeftMenuChange() {
        return m_onlyLeftMenuChange;
    }

    public String getTappName() {
        return m_tappName;
    }

    public boolean forceCloseDrawer() {
        return m_forceCloseDrawer;
    }

    public boolean forceShowDrawer() {
        return m_forceShowDrawer;
    }
}
