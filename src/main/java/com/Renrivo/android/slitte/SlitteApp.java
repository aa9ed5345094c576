/*
 * Holds process-wide state in static fields that the rest of the app reads through static
 * accessors. onCreate stores the application context first, since getSettings and the preference
 * and resource checks read through it. It then reloads the settings, creates the Google API client
 * and registers on the event bus. Settings are cached in memory and mirrored as JSON in the
 * preferences, and the first-start tapp list is built once from the tabs database and cached until
 * cleared. Per-tapp URL params are handed over once each, and plain flags carry background,
 * foreground, rating and stream state between screens.
 */
package com.Renrivo.android.slitte;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.sdk.login.tobit.models.TobitSession;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnWebViewDebuggingChanged;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.otto.Subscribe;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The application: process-wide state (app context, site settings, session groups, foreground /
 * background / stream flags, per-tapp URL params, the tapps shown at start, Google API client).
 */
public class SlitteApp extends Application {
    /** Internal tapps that are never listed in the navigation. */
    private static final List<String> HIDDEN_TAPPS = Arrays.asList("Config", "Account", "Scheduler", "eTickets", "ActiveCards",
            "OpenBookings", "KioskMode", "Ticker", "Articles");

    /**
     * Set in onCreate and null before it, so the accessors that read preferences or resources
     * through it rely on onCreate having run.
     */
    private static Context m_appContext;
    /**
     * In-memory copy of the settings; null means not loaded yet, and getSettings fills it on
     * demand.
     */
    private static Settings m_settings;
    private static GoogleApiClient m_googleApiClient;
    /**
     * Cache of getFirstStartTapps; null until first built and again after clearFirstStartTapps.
     */
    private static ArrayList<Tab> m_firstStartTapps;
    /**
     * Pending URL params by tapp id, at most one string per id. addTappURLParam replaces an
     * earlier value and pollTappURLParam removes it, so each value is handed out once; both are
     * synchronized on the class.
     */
    private static final HashMap<Integer, String> m_tappURLParams = new HashMap<Integer, String>();
    private static Tab m_opmTapp;

    private static boolean m_appFromBackground;
    private static boolean m_activityInForground;
    private static boolean m_showRateDialog;
    private static boolean m_reloadOnForground;
    private static boolean m_splashscreenGetSlitteData;
    private static boolean m_playStream;

    @Override
    public void onCreate() {
        super.onCreate();
        m_appContext = getApplicationContext();
        // Clearing first makes getSettings read the stored JSON again instead of keeping an older
        // value. It must run after m_appContext is set, or the preference read is skipped and
        // defaults are used.
        m_settings = null;
        getSettings();
        m_googleApiClient = new LocationClientStandIn();
        // Registration lets the @Subscribe method below receive OnWebViewDebuggingChanged events.
        EventBus.getInstance().register(this);
    }

    /** Turns web contents debugging on (posted for admins). */
    @Subscribe
    public void onWebViewDebuggingChanged(OnWebViewDebuggingChanged _event) {
        WebView.setWebContentsDebuggingEnabled(true);
    }

    public static Context getAppContext() {
        return m_appContext;
    }

    /** The site settings: the last downloaded ones (preference PREF_SETTINGS) or defaults; never null. */
    public static synchronized Settings getSettings() {
        // Lazy load under the class lock: the stored JSON first, then defaults if there is no
        // JSON, no context yet, or the JSON fails to parse (the error is logged), so callers never
        // get null.
        if (m_settings == null) {
            String json = m_appContext == null ? null : Preferences.getPreference(m_appContext, "PREF_SETTINGS", null);
            if (json != null) {
                try {
                    m_settings = new Gson().fromJson(json, Settings.class);
                } catch (JsonParseException e) {
                    Logger.e(e.getMessage());
                }
            }
            if (m_settings == null) {
                m_settings = new Settings();
            }
        }
        return m_settings;
    }

    /** Keeps and stores the settings; null goes back to the defaults. */
    public static synchronized void setSettings(Settings _settings) {
        // Passing null clears the cache, so the next getSettings call rebuilds it from the
        // preference or from defaults.
        m_settings = _settings;
        Preferences.setPreference(m_appContext, "PREF_SETTINGS", _settings == null ? null : new Gson().toJson(_settings));
    }

    public static AppModeSettings getAppModeSettings() {
        return getSettings().getAppMode();
    }

    /** Site server URL without trailing slash: preference PREF_SERVER_URL, else R.string.server_url. */
    public static String getServerUrl() {
        String url = Preferences.getPreference(m_appContext, "PREF_SERVER_URL", null);
        if (TextUtils.isEmpty(url)) {
            url = m_appContext.getString(R.string.server_url);
        }
        // Strips every trailing slash, so a URL ending in two slashes loses both and callers can
        // append a path starting with one slash.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** The UAC groups of the current session. */
    public static List<UACGroup> getUACGroups() {
        TobitSession session = LoginManager.getInstance().getTobitSession();
        // No session gives an empty list, so isInUACGroup then returns false for any id.
        return session != null ? session.getUACGroups() : new ArrayList<UACGroup>();
    }

    public static boolean isInUACGroup(int _groupId) {
        for (UACGroup group : getUACGroups()) {
            if (group.getGroupID() == _groupId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tapps to show at start, from the tabs table for the session's groups (filled with the
     * bundled tapp list when empty), without internal tapps, sorted.
     */
    public static ArrayList<Tab> getFirstStartTapps() {
        if (m_firstStartTapps == null) {
            // An empty tabs table is seeded from the bundled tapps first, so the query below has
            // rows even on a first start without downloaded data.
            if (DBTabsManager.getInstance().getCount(DBTabsManager.TAB_TABLE, "*", null) == 0) {
                new SlitteDataConnector().handleTapps(TabManager.getLocalTapps());
            }
            ArrayList<Integer> uacIds = new ArrayList<Integer>();
            for (UACGroup group : getUACGroups()) {
                uacIds.add(group.getGroupID());
            }
            // Only tabs for the session's group ids are read; with no session the id list is
            // empty.
            HashMap<String, Tab> tabs = DBTabsManager.getInstance().getTabs(uacIds);
            ArrayList<Tab> tapps = new ArrayList<Tab>();
            if (tabs != null) {
                // Removing keys through keySet removes those entries from the map, so tapps whose
                // key matches a HIDDEN_TAPPS name are left out; a null result gives an empty list.
                tabs.keySet().removeAll(HIDDEN_TAPPS);
                tapps.addAll(tabs.values());
            }
            BaseNavigationManager.sortTapps(tapps);
            // Cached until clearFirstStartTapps, so later changes to the tabs table show up only
            // after that call.
            m_firstStartTapps = tapps;
        }
        return m_firstStartTapps;
    }

    public static void clearFirstStartTapps() {
        m_firstStartTapps = null;
    }

    /** Keeps URL params for the next load of a tapp. */
    public static synchronized void addTappURLParam(int _tappId, String _params) {
        m_tappURLParams.put(_tappId, _params);
    }

    /** Returns and forgets the URL params kept for a tapp, or null. */
    public static synchronized String pollTappURLParam(int _tappId) {
        return m_tappURLParams.remove(_tappId);
    }

    /** The tapp of the order / payment module, if one is set; else null. */
    public static Tab getOPMTapp() {
        return m_opmTapp;
    }

    /** Screenshot mode for store pictures: preference PREF_PRODUCT_DEVICE. */
    public static boolean isProductDevice() {
        // False when the preference was never set.
        return Preferences.getPreference(m_appContext, "PREF_PRODUCT_DEVICE", false);
    }

    public static boolean isEmulator() {
        // String.valueOf turns a null fingerprint into the text null, so contains never sees null.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        return fingerprint.contains("generic") || fingerprint.contains("robolectric");
    }

    public static boolean isInstalledFromPlayStore() {
        // Compares the installer package with com.android.vending; an install without a recorded
        // installer reports null, which gives false.
        return "com.android.vending".equals(m_appContext.getPackageManager().getInstallerPackageName(m_appContext.getPackageName()));
    }

    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, which counts as off.
        return adapter != null && adapter.isEnabled();
    }

    /** The account balance is shown to logged-in users. */
    public static boolean checkAccountVisibility() {
        return LoginManager.getInstance().isLoggedIn();
    }

    public static GoogleApiClient getGoogleApiClient() {
        // Created on demand if onCreate has not set it yet.
        if (m_googleApiClient == null) {
            m_googleApiClient = new LocationClientStandIn();
        }
        return m_googleApiClient;
    }

    public static boolean isGoogleApiClientConnected() {
        // Does not create the client; returns false if none exists yet.
        return m_googleApiClient != null && m_googleApiClient.isConnected();
    }

    public static void setAppFromBackground(boolean _fromBackground) {
        m_appFromBackground = _fromBackground;
    }

    public static boolean isAppFromBackground() {
        return m_appFromBackground;
    }

    public static boolean isActivityInForground() {
        return m_activityInForground;
    }

    public static void setIsActivityInForground(boolean _inForground) {
        m_activityInForground = _inForground;
    }

    public static boolean showRateDialog() {
        return m_showRateDialog;
    }

    public static void setShowRateDialog(boolean _show) {
        m_showRateDialog = _show;
    }

    public static boolean isReloadOnForground() {
        return m_reloadOnForground;
    }

    public static void setReloadOnForground(boolean _reload) {
        m_reloadOnForground = _reload;
    }

    public static boolean IsSplashscreenGetSlitteData() {
        return m_splashscreenGetSlitteData;
    }

    public static void setIsSplashscreenGetSlitteData(boolean _get) {
        m_splashscreenGetSlitteData = _get;
    }

    public static boolean isPlayStream() {
        return m_playStream;
    }

    public static void setIsPlayStream(boolean _playStream) {
        m_playStream = _playStream;
    }

    // Stand-in for the Play-services location client (play-services-location is not served for 8.4.0): it connects and
    // disconnects when asked and fails no connect; the location itself comes from the platform through GPSManager.
    private static class LocationClientStandIn extends GoogleApiClient {
        /**
         * One shared success result returned by every blocking connect and getConnectionResult
         * call.
         */
        private static final ConnectionResult CONNECTED = new ConnectionResult(ConnectionResult.SUCCESS, null);
        /**
         * Set by connect and cleared by disconnect; isConnected reports it.
         */
        private boolean m_connected;

        @Override public boolean hasConnectedApi(Api<?> _api) { return false; }
        @Override public ConnectionResult getConnectionResult(Api<?> _api) { return CONNECTED; }
        @Override public void connect() { m_connected = true; }
        /**
         * Connects at once and always succeeds, so blocking never waits.
         */
        @Override public ConnectionResult blockingConnect() { connect(); return CONNECTED; }
        /**
         * The timeout is ignored since connecting takes no time here.
         */
        @Override public ConnectionResult blockingConnect(long _timeout, TimeUnit _unit) { return blockingConnect(); }
        @Override public void disconnect() { m_connected = false; }
        @Override public void reconnect() { connect(); }
        /**
         * Not supported; callers get UnsupportedOperationException.
         */
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(); }
        @Override public void stopAutoManage(FragmentActivity _activity) { }
        @Override public boolean isConnected() { return m_connected; }
        @Override public boolean isConnecting() { return false; }
        /**
         * Callbacks are not kept, so no connection callback is ever invoked; callers must check
         * isConnected.
         */
        @Override public void registerConnectionCallbacks(ConnectionCallbacks _callbacks) { }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks _callbacks) { return false; }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks _callbacks) { }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener _listener) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener _listener) { return false; }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener _listener) { }
        @Override public void dump(String _prefix, FileDescriptor _fd, PrintWriter _writer, String[] _args) { }
    }
}
