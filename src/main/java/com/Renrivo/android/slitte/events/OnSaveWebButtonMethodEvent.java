/*
 * Carries a tapp together with its web button data as one immutable event object. Both values are
 * fixed at construction and are only read back through the getters.
 */
package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;

/** A page set (or, with a null holder, removed) its action bar web button. */
public class OnSaveWebButtonMethodEvent {
    private final Tab m_tab;
    private final ActionBarWebButtonManager.WebButtonDataHolder m_webButtonDataHolder;

    public OnSaveWebButtonMethodEvent(Tab _tab, ActionBarWebButtonManager.WebButtonDataHolder _webButtonDataHolder) {
        m_tab = _tab;
        // The holder is stored without a null check, so a null holder reaches receivers as is.
        m_webButtonDataHolder = _webButtonDataHolder;
    }

    public Tab getTab() {
        return m_tab;
    }

    public ActionBarWebButtonManager.WebButtonDataHolder getWebButtonDataHolder() {
        return m_webButtonDataHolder;
    }
}
