/*
 * Keeps one ActionBar button per navigation position in a process-wide singleton. A page stores
 * its button text and JS method name with putItem, callers read it back with getItem, and a click
 * calls loadJSMethod to run that method in the page's web view.
 */
package com.Renrivo.android.slitte.manager;

import android.util.SparseArray;

import com.Renrivo.android.slitte.web.ChaynsWebView;

/**
 * The ActionBar button a page set, kept per navigation position.
 */
public class ActionBarWebButtonManager {

    private static ActionBarWebButtonManager INSTANCE;

    /**
     * Keyed by position. Putting at a taken position replaces the older holder, and removing a
     * position that isn't there does nothing.
     */
    private final SparseArray<WebButtonDataHolder> m_items = new SparseArray<>();

    public static synchronized ActionBarWebButtonManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ActionBarWebButtonManager();
        }
        return INSTANCE;
    }

    private ActionBarWebButtonManager() {}

    public void putItem(int _position, WebButtonDataHolder _item) {
        m_items.put(_position, _item);
    }

    public void removeItem(int _position) {
        m_items.remove(_position);
    }

    /** The button of that position, or null. */
    public WebButtonDataHolder getItem(int _position) {
        return m_items.get(_position);
    }

    /** Button text and the page's JS method a click runs. */
    public static class WebButtonDataHolder {
        public String strButtonText;
        private final String m_jsMethod;
        private final ChaynsWebView m_webView;

        public WebButtonDataHolder(String strButtonText, String jsMethod, ChaynsWebView webView) {
            this.strButtonText = strButtonText;
            m_jsMethod = jsMethod;
            m_webView = webView;
        }

        public void loadJSMethod() {
            // A holder built without a web view makes the click a no-op.
            if (m_webView != null) m_webView.invokeJSMethode(m_jsMethod);
        }
    }
}
