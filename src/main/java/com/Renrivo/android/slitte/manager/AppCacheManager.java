/*
 * Rebuilds, on each checkCache call, a singleton list of the tapp ids whose stored tab has
 * resource caching switched on, read from the tabs database, and logs that list.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Tab;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the ids of the tapps that want their resources cached.
 */
public class AppCacheManager {

    private static AppCacheManager INSTANCE;

    private final ArrayList<Integer> m_cachingTappIds = new ArrayList<>();

    public static synchronized AppCacheManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new AppCacheManager();
        }
        return INSTANCE;
    }

    private AppCacheManager() {}

    /** Records the tapps flagged for resource caching. */
    public synchronized void checkCache() {
        Logger.enter();
        HashMap<String, Tab> tabs = DBTabsManager.getInstance().getTabs(false, true);
        // When the database read gives null, the previous ids are kept rather than cleared.
        if (tabs == null) return;
        // Clearing first makes each call a full rebuild, so tapps that lost the flag drop out of
        // the list.
        m_cachingTappIds.clear();
        for (Tab tab : tabs.values()) {
            if (tab.isResourceCaching()) m_cachingTappIds.add(tab.getTappID());
        }
        Logger.i("Resource caching tapps: " + m_cachingTappIds);
    }
}
