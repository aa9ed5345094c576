package com.Renrivo.android.slitte.network;

import android.content.Context;
import android.os.Build;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.sdk.login.tobit.models.TobitSession;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP client (JSON) of the site server at {@link SlitteApp#getServerUrl()}. REST API:
 * <pre>
 * GET  /settings                 -> Settings JSON + "logo": {url, timestamp}, "backgroundImage": url
 * GET  /tapps                    -> {"timestamp": long, "tapps": [Tab]}
 * GET  /user?token=T             -> TobitSession JSON (name, fbId, fbAccessToken, webToken, uacGroups)
 * GET  /ticker?tappId=N          -> [{"title", "text", "date"}]
 * GET  /albums                   -> [Album]
 * GET  /accounts?token=T         -> {"PRIVATE": Account, ...}
 * GET  /accounts?rfid=R | ?personId=P -> Account (404 when unknown)
 * GET  /clientversion?version=V  -> {"status": "OK|WARNING|STOP", "message"}
 * POST /push      {deviceName, pushSound, pushVibrate, c2dmStatus}
 * POST /checkin   {token}        -> {statusCode, statusMessage}
 * POST /login     {user}         -> TobitSession JSON
 * POST /testpush  {token}
 * </pre>
 * Failures (server down, non-2xx, bad JSON) give null / false and leave stored data alone.
 */
public class SlitteDataConnector {

    private static final Gson GSON = new Gson();
    private static final Map<Integer, List<TickerItem>> TICKER = new ConcurrentHashMap<>();

    private final Set<HttpURLConnection> m_running = Collections.synchronizedSet(new HashSet<HttpURLConnection>());
    private String m_strWebToken;

    /** One news item of a ticker (RSS) tapp. */
    public static class TickerItem {
        private String title, text, date;

        public String getTitle() { return title; }
        public String getText() { return text; }
        public String getDate() { return date; }
    }

    /** Copy of the ticker items last loaded for the tapp, never null. */
    public static List<TickerItem> getTickerItems(int _tappId) {
        List<TickerItem> items = TICKER.get(_tappId);
        return items != null ? new ArrayList<>(items) : new ArrayList<TickerItem>();
    }

    /** Takes the web token of the current session for later calls. */
    public void updateAccessToken() {
        m_strWebToken = LoginManager.getInstance().getTobitSession().getWebToken();
    }

    /** Sends a request; returns the response body, or null on any failure. */
    public String send(String _method, String _path, Object _body) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(SlitteApp.getServerUrl() + _path).openConnection();
            m_running.add(con);
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setRequestMethod(_method);
            if (_body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = con.getOutputStream();
                os.write(GSON.toJson(_body).getBytes("UTF-8"));
                os.close();
            }
            if (con.getResponseCode() / 100 != 2) {
                Logger.e(_method + " " + _path + ": HTTP " + con.getResponseCode());
                return null;
            }
            return new String(readAll(con.getInputStream()), "UTF-8");
        } catch (Exception e) {
            Logger.e(_method + " " + _path + ": " + e);
            return null;
        } finally {
            if (con != null) {
                m_running.remove(con);
                con.disconnect();
            }
        }
    }

    /** Sends a request and parses the JSON answer; null on any failure. */
    public <T> T fetch(String _method, String _path, Object _body, Type _type) {
        String json = send(_method, _path, _body);
        try {
            return json == null ? null : GSON.<T>fromJson(json, _type);
        } catch (Exception e) {
            Logger.e(_path + ": " + e);
            return null;
        }
    }

    /** URL-encodes a query value. */
    public static String enc(String _value) {
        try {
            return URLEncoder.encode(_value == null ? "" : _value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] readAll(InputStream _in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = _in.read(buf)) > 0; ) out.write(buf, 0, n);
        _in.close();
        return out.toByteArray();
    }

    /** Downloads settings, logo info and the background image. */
    public boolean getSettings() {
        Logger.enter();
        JsonObject json = fetch("GET", "/settings", null, JsonObject.class);
        Settings settings = null;
        try {
            settings = json == null ? null : GSON.fromJson(json, Settings.class);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        if (settings == null) return false;
        SlitteApp.setSettings(settings);

        Context ctx = SlitteApp.getAppContext();
        JsonElement logo = json.get("logo");
        if (logo != null && logo.isJsonObject()
                && !logo.toString().equals(Preferences.getPreference(ctx, "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null))) {
            Preferences.setPreference(ctx, "PREF_ACTIONBAR_LOGO_IMAGE_DATA", logo.toString());
            EventBus.getInstance().post(new OnActionbarLogoChanged());
        }
        JsonElement bg = json.get("backgroundImage");
        if (bg != null && bg.isJsonPrimitive() && download(bg.getAsString(),
                FileManager.getImagePath(ctx, FileManager.eImageTypes.BackgroundImage, "background_image.png"))) {
            EventBus.getInstance().post(new OnBackgroundImageUpdate());
        }
        return true;
    }

    private boolean download(String _url, String _path) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(_url.startsWith("/") ? SlitteApp.getServerUrl() + _url : _url).openConnection();
            m_running.add(con);
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            if (con.getResponseCode() / 100 != 2) return false;
            byte[] data = readAll(con.getInputStream());
            File tmp = new File(_path + ".tmp");
            FileOutputStream fos = new FileOutputStream(tmp);
            fos.write(data);
            fos.close();
            return tmp.renameTo(new File(_path));
        } catch (Exception e) {
            Logger.e("download " + _url + ": " + e);
            return false;
        } finally {
            if (con != null) {
                m_running.remove(con);
                con.disconnect();
            }
        }
    }

    /** Refreshes the signed-in user's data (name, UAC groups) in the session. */
    public boolean getUser() {
        Logger.enter();
        if (m_strWebToken == null) return false;
        TobitSession user = fetch("GET", "/user?token=" + enc(m_strWebToken), null, TobitSession.class);
        if (user == null) return false;
        if (user.getWebToken() == null) user.setWebToken(m_strWebToken);
        LoginManager.getInstance().setTobitSession(user);
        return true;
    }

    /** Downloads the tapp list and replaces the stored one. */
    public boolean getTapps() {
        Logger.enter();
        return handleTapps(this.<TappsResponse>fetch("GET", "/tapps", null, TappsResponse.class));
    }

    /** Replaces the tabs table with the given tapps; false on null. */
    public boolean handleTapps(TappsResponse _response) {
        Logger.enter();
        if (_response == null || _response.getTapps() == null) return false;
        DBTabsManager db = DBTabsManager.getInstance();
        db.deleteAll();
        for (Tab tab : _response.getTapps()) {
            db.addTab(tab);
        }
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TAPP_TIMESTAMP", _response.getTimestamp());
        EventBus.getInstance().post(new OnTabsChangedEvent(false));
        return true;
    }

    /** Loads the ticker items of every ticker tapp (type 6). */
    public boolean getLocationTicker() {
        Logger.enter();
        HashMap<String, Tab> tabs = DBTabsManager.getInstance().getTabs(true, true);
        if (tabs == null) return false;
        boolean ok = true;
        for (Tab tab : tabs.values()) {
            ok &= loadTicker(tab.getTappID());
        }
        return ok;
    }

    private boolean loadTicker(int _tappId) {
        List<TickerItem> items = fetch("GET", "/ticker?tappId=" + _tappId, null, new TypeToken<ArrayList<TickerItem>>() {}.getType());
        if (items == null) return false;
        TICKER.put(_tappId, items);
        return true;
    }

    private boolean getAlbums() {
        List<Album> albums = fetch("GET", "/albums", null, new TypeToken<ArrayList<Album>>() {}.getType());
        if (albums == null) return false;
        DBAlbumsManager.getInstance().saveAlbums(albums);
        return true;
    }

    /** Downloads the given data type (All = settings, tapps, ticker and albums). */
    public boolean getSlitteData(Globals.eDataTypes _type) {
        Logger.enter();
        switch (_type) {
            case All:
                boolean ok = getSettings();
                ok &= getTapps();
                ok &= getLocationTicker();
                return getAlbums() && ok;
            case Settings:
            case PushRegistration:
                return getSettings();
            case User:
                return getUser();
            case Tabs:
                return getTapps();
            case Ticker:
                return getLocationTicker();
            case Album:
                return getAlbums();
            default:
                return false;
        }
    }

    /** Uploads the device's push settings. */
    public boolean savePushSettings() {
        Logger.enter();
        Context ctx = SlitteApp.getAppContext();
        Map<String, Object> body = new HashMap<>();
        body.put("deviceName", Build.MODEL);
        body.put("pushSound", Preferences.getPreference(ctx, "PREFERENCES_PUSH_SETTINGS_NEWS_SOUND", true));
        body.put("pushVibrate", Preferences.getPreference(ctx, "PREFERENCES_PUSH_SETTINGS_NEWS_VIBRATE", true));
        body.put("c2dmStatus", StaticMethods.getC2DMStatusFromPrefs(ctx, C2DMBaseReceiver.eC2DMRegStati.FIRST_START).name());
        return send("POST", "/push", body) != null;
    }

    /** Customer-card check-in of the signed-in user; null on failure. */
    public ResponseStatus checkInUser() {
        Logger.enter();
        updateAccessToken();
        return fetch("POST", "/checkin", Collections.singletonMap("token", m_strWebToken), ResponseStatus.class);
    }

    /** Aborts the running requests. */
    public void stopDataTransfer() {
        Logger.enter();
        synchronized (m_running) {
            for (HttpURLConnection con : m_running) {
                con.disconnect();
            }
        }
    }
}
