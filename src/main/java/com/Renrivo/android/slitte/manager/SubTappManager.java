package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The sub tapps pages created at run time; each belongs to a parent tapp.
 */
public class SubTappManager {

    private static SubTappManager INSTANCE;

    private final ArrayList<SubTapp> m_subTapps = new ArrayList<>();

    public static synchronized SubTappManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SubTappManager();
        }
        return INSTANCE;
    }

    private SubTappManager() {}

    /** Adds the sub tapp or replaces the one with its tapp id; posts OnSubTappChanged. */
    public void createOrUpdateSubTapp(SubTapp _subTapp) {
        synchronized (m_subTapps) {
            removeById(_subTapp.getTappID());
            m_subTapps.add(_subTapp);
        }
        EventBus.getInstance().post(new OnSubTappChanged());
    }

    /** Removes the sub tapp with that tapp id; posts OnSubTappChanged when one was removed. */
    public void removeSubTapp(int _tappId) {
        boolean removed;
        synchronized (m_subTapps) {
            removed = removeById(_tappId);
        }
        if (removed) EventBus.getInstance().post(new OnSubTappChanged());
    }

    private boolean removeById(int _tappId) {
        for (Iterator<SubTapp> it = m_subTapps.iterator(); it.hasNext(); ) {
            if (it.next().getTappID() == _tappId) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public void checkSubTapps() {
        checkSubTapps(false);
    }

    /** Drops sub tapps whose parent tapp is gone; with _notify posts OnSubTappChanged when any was dropped. */
    public void checkSubTapps(boolean _notify) {
        Logger.enter();
        ArrayList<Integer> tappIds = DBTabsManager.getInstance().getTappIDs();
        boolean changed = false;
        synchronized (m_subTapps) {
            for (Iterator<SubTapp> it = m_subTapps.iterator(); it.hasNext(); ) {
                SubTapp subTapp = it.next();
                boolean found = false;
                if (tappIds != null) {
                    for (Integer id : tappIds) {
                        if (subTapp.isMySubTapp(id)) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    it.remove();
                    changed = true;
                }
            }
        }
        if (changed && _notify) EventBus.getInstance().post(new OnSubTappChanged());
    }

    /** Copy of the sub tapps, all of them or only those replacing their parent; never null. */
    public ArrayList<SubTapp> getSubTapps(boolean _onlyReplaceParent) {
        ArrayList<SubTapp> result = new ArrayList<>();
        synchronized (m_subTapps) {
            for (SubTapp subTapp : m_subTapps) {
                if (!_onlyReplaceParent || subTapp.isReplaceParent()) result.add(subTapp);
            }
        }
        return result;
    }
}
