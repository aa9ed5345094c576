// Stand-in for the Facebook/site sign-in: signs in at the site server (POST /login) with the user name of preference PREF_LOGIN_USER.
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.sdk.login.tobit.models.TobitSession;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.facebook.CallbackManager;
import com.google.gson.Gson;

import java.util.Collections;

/**
 * Sign-in state: the TobitSession, kept as JSON in preference PREF_SESSION.
 */
public class LoginManager {

    private static final String PREF_SESSION = "PREF_SESSION";
    private static LoginManager INSTANCE;

    private volatile TobitSession m_session;
    private boolean m_bTracking;

    public static synchronized LoginManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LoginManager();
        }
        return INSTANCE;
    }

    private LoginManager() {
        restore();
    }

    private void restore() {
        String json = Preferences.getPreference(SlitteApp.getAppContext(), PREF_SESSION, null);
        try {
            m_session = json == null ? null : new Gson().fromJson(json, TobitSession.class);
        } catch (Exception e) {
            Logger.e(e.toString());
            m_session = null;
        }
    }

    /** Restores the stored session and reloads its accounts on a worker thread. */
    public void getSession(Activity _activity, Bundle _args) {
        Logger.enter();
        restore();
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                AccountManager.getInstance().loadAccountData();
            }
        });
    }

    /** Stores the session (null = signed out). */
    public synchronized void setTobitSession(TobitSession _session) {
        m_session = _session;
        Preferences.setPreference(SlitteApp.getAppContext(), PREF_SESSION, _session == null ? null : new Gson().toJson(_session));
    }

    public boolean isLoggedIn() {
        TobitSession s = m_session;
        return s != null && !TextUtils.isEmpty(s.getWebToken());
    }

    /** The current session, an empty one when signed out. */
    public TobitSession getTobitSession() {
        TobitSession s = m_session;
        return s != null ? s : new TobitSession();
    }

    public String getName() {
        return getTobitSession().getName();
    }

    public String getFBID() {
        return getTobitSession().getFbId();
    }

    public String getFBAccessToken() {
        return getTobitSession().getFbAccessToken();
    }

    /** Signs in on a worker thread unless already signed in (or forced), loads the accounts; posts OnLoggedInEvent. */
    public void login(Activity _activity, boolean _force) {
        Logger.enter();
        if (isLoggedIn() && !_force) return;
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                boolean success = requestSession();
                if (success) AccountManager.getInstance().loadAccountData();
                EventBus.getInstance().post(new OnLoggedInEvent(success));
                if (success) EventBus.getInstance().post(new OnTabsChangedEvent(false));
            }
        });
    }

    private boolean requestSession() {
        String user = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOGIN_USER", null);
        if (TextUtils.isEmpty(user)) return false;
        TobitSession session = new SlitteDataConnector().fetch("POST", "/login", Collections.singletonMap("user", user), TobitSession.class);
        if (session == null || TextUtils.isEmpty(session.getWebToken())) return false;
        setTobitSession(session);
        return true;
    }

    /** Signs out and forgets the accounts; posts OnLoggedOutEvent when _notify. */
    public void logout(boolean _notify) {
        Logger.enter();
        boolean wasLoggedIn = isLoggedIn();
        setTobitSession(null);
        AccountManager.getInstance().loadAccountData();
        if (_notify) EventBus.getInstance().post(new OnLoggedOutEvent());
        if (wasLoggedIn) EventBus.getInstance().post(new OnTabsChangedEvent(false));
    }

    /** Renews the web token on a worker thread; the old session stays when that fails. */
    public void renewWebToken() {
        Logger.enter();
        if (!isLoggedIn()) return;
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                requestSession();
            }
        });
    }

    /** Starts tracking of the access token. */
    public void registerTracker() {
        m_bTracking = true;
    }

    public void stopTracking() {
        m_bTracking = false;
    }

    /** Stand-in for the place check-in: reports it done. */
    public void checkin(Activity _activity, CallbackManager _callbackManager) {
        Logger.enter();
        EventBus.getInstance().post(new OnCheckedInEvent());
    }
}
