/*
 * Hosts one tapp, whose Tab is kept as the view tag, and links the page to native code. Page
 * script calls window.chaynsApp.jsCall with JSON, which goes to a NewChaynsRequestHandler; that
 * handler exists only when the context is an Activity. Native results return through one-shot
 * callbacks stored per ChaynsWebViewCallback type, either as Java callbacks or as names of page JS
 * functions to evaluate. reload builds the load URL from the Tab plus pending params and records
 * the login state, which facebookReload later compares. While attached, the view listens on the
 * data event bus for card scans.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.chaynsCall.UploadImageCall;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * Web view of one tapp (its tag is the Tab) with the "chaynsApp" JS bridge and the page callbacks.
 */
public class ChaynsWebView extends WebView {

    /**
     * Java callbacks per type. fireCallback removes the entry, so each registration is answered at
     * most once.
     */
    private final Map<ChaynsWebViewCallback, IValueCallback<String>> m_callbacks = new EnumMap<>(ChaynsWebViewCallback.class);
    /**
     * Page JS function names per type. They are removed when fired, except in onProCardEvent,
     * which only reads them.
     */
    private final Map<ChaynsWebViewCallback, String> m_jsCallbacks = new EnumMap<>(ChaynsWebViewCallback.class);
    /**
     * Used by runOnUiThread, so calls arriving from the JS bridge thread reach the view on the UI
     * thread.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private NewChaynsRequestHandler m_requestHandler;
    private BaseListFragment.OnTappScroll m_onTappScroll;
    /**
     * Extra query string for the next successful reload only. reload clears it once used.
     */
    private String m_additionalParams;
    /**
     * Makes the next reload load even an already loaded tab. reload clears it.
     */
    private boolean m_forceReload;
    /**
     * Login state at the last load, compared by facebookReload.
     */
    private boolean m_loadedLoggedIn;
    private boolean m_nfcEnabled;
    private boolean m_nfcPersonIDCallbackOn;
    private boolean m_nfcRfidCallbackOn;
    private boolean m_gpsScanning;
    private boolean m_bluetoothScan;
    private String m_bluetoothCallbackFunction;
    private UploadImageCall.Options m_imageOptions;

    public ChaynsWebView(Context _context) {
        this(_context, null);
    }

    public ChaynsWebView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        // Without an Activity context there is no request handler, so bridge calls are ignored and
        // the file chooser declines.
        if (_context instanceof Activity) {
            m_requestHandler = new NewChaynsRequestHandler((Activity) _context, this);
        }
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new Bridge(), "chaynsApp");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView _view, String _url) {
                // Ends the pull-to-refresh spinner of a wrapping SwipeRefreshLayout once the page
                // has loaded.
                if (getParent() instanceof SwipeRefreshLayout) {
                    ((SwipeRefreshLayout) getParent()).setRefreshing(false);
                }
                // Run on every finished page, because a newly loaded document does not carry the
                // earlier body padding.
                injectHeader();
            }

            @Override
            public void doUpdateVisitedHistory(WebView _view, String _url, boolean _isReload) {
                // the page left its tapp URL: mark the tapp until back returns to it
                if (canGoBack() && getContext() instanceof BaseNavigationManager.OnPageChanged) {
                    ((BaseNavigationManager.OnPageChanged) getContext()).markTapp(true);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView _view, final ValueCallback<Uri[]> _callback, FileChooserParams _params) {
                // The chooser needs the handler's activity to start from. Without one it returns
                // false and shows nothing.
                Activity activity = m_requestHandler != null ? m_requestHandler.getActivity() : null;
                if (activity == null) {
                    return false;
                }
                try {
                    // Started with request code 4, so the result comes back to that activity's
                    // onActivityResult.
                    activity.startActivityForResult(_params.createIntent(), 4);
                } catch (ActivityNotFoundException ex) {
                    Logger.e("File chooser: " + ex);
                    return false;
                }
                // The posted callback takes a single Uri and wraps it into the one-element array
                // WebView expects. A null result passes through as null.
                EventBus.getInstance().post(new OnFileChooserEvent(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri _uri) {
                        _callback.onReceiveValue(_uri == null ? null : new Uri[]{_uri});
                    }
                }, null));
                // Returning true means _callback is to be answered later through the posted event.
                return true;
            }
        });
    }

    /**
     * Bridge object of the page: window.chaynsApp.jsCall(json).
     */
    public class Bridge {
        @JavascriptInterface
        public void jsCall(String _json) {
            // jsCall is invoked on a WebView background thread, not the UI thread. The handler
            // gets the raw JSON string.
            if (m_requestHandler != null) {
                m_requestHandler.handle(_json);
            }
        }
    }

    public void setOnTappScroll(BaseListFragment.OnTappScroll _onTappScroll) {
        m_onTappScroll = _onTappScroll;
    }

    @Override
    protected void onScrollChanged(int _l, int _t, int _oldl, int _oldt) {
        super.onScrollChanged(_l, _t, _oldl, _oldt);
        // Passes old top minus new top, plus whether the page moved up. Scrolling from top 140 to
        // 100 gives 40 and true; from 100 to 140 gives -40 and false.
        if (m_onTappScroll != null && _t != _oldt) {
            m_onTappScroll.onTappScroll(_oldt - _t, _t < _oldt);
        }
    }

    /**
     * Runs _runnable now when on the UI thread, else posts it there.
     */
    public void runOnUiThread(Runnable _runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _runnable.run();
        } else {
            m_handler.post(_runnable);
        }
    }

    public void runJavascript(final String _script) {
        // The script's return value is dropped, since no result callback is given.
        runOnUiThread(() -> evaluateJavascript(_script, null));
    }

    /**
     * Pads the page's top by the header's height (CSS px = dp) when its Tab is marked for header injection.
     */
    public void injectHeader() {
        if (getTag() instanceof Tab && ((Tab) getTag()).isInjectHeader()) {
            // With a header height of 56, this sets the body's paddingTop to '56px'.
            runJavascript("document.body.style.paddingTop='" + ActionBarManager.getActionBarHeightForWebView() + "px'");
        }
    }

    public void setTab(Tab _tab) {
        setTag(_tab);
    }

    public void loadTapp() {
        reload(false);
    }

    /**
     * Loads the tab's URL with its pending params when not yet loaded, marked to load or forced.
     */
    public void reload(boolean _force) {
        Tab tab = getTag() instanceof Tab ? (Tab) getTag() : null;
        // Also returns early without a Tab tag or with an empty URL; the pending params and force
        // flag are then kept for a later call.
        if (tab == null || TextUtils.isEmpty(tab.getUrl()) || !(_force || m_forceReload || !tab.isUrlLoaded() || tab.isLoadOnFirstShow())) {
            return;
        }
        Logger.enter();
        String url = tab.getUrl();
        // The anchor is split off so params go before it. 'a/b?x=1#top' with params 'y=2' becomes
        // 'a/b?x=1&y=2#top'.
        int hash = url.indexOf('#');
        String anchor = hash < 0 ? "" : url.substring(hash);
        url = hash < 0 ? url : url.substring(0, hash);
        // The value from SlitteApp for the tapp id comes first, then the additional params. Each
        // non-empty one is joined with '?' if the URL has none yet, else with '&'.
        for (String params : new String[]{SlitteApp.pollTappURLParam(tab.getTappID()), m_additionalParams}) {
            if (!TextUtils.isEmpty(params)) {
                url += (url.contains("?") ? "&" : "?") + params;
            }
        }
        // Per-load flags are cleared before loading. A later plain reload of this tab then returns
        // early unless something sets them again.
        m_additionalParams = null;
        m_forceReload = false;
        tab.setLoadOnFirstShow(false);
        tab.setUrlLoaded(true);
        // Recorded so facebookReload can tell whether the user logged in or out since this load.
        m_loadedLoggedIn = LoginManager.getInstance().isLoggedIn();
        loadUrl(url + anchor);
    }

    /**
     * Reloads the page when the login state changed since it was loaded.
     */
    public void facebookReload() {
        // Only a page already loaded under a different login state is reloaded. It is forced so
        // that reload does not skip it.
        if (getTag() instanceof Tab && ((Tab) getTag()).isUrlLoaded() && LoginManager.getInstance().isLoggedIn() != m_loadedLoggedIn) {
            reload(true);
        }
    }

    public void setAdditionalParams(String _params) {
        m_additionalParams = _params;
    }

    public void setForceReloadOnNextLoad(boolean _force) {
        m_forceReload = _force;
    }

    public void invokeJSMethode() {
        invokeJSMethode("onBlur");
    }

    public void invokeJSMethode(String _name) {
        // Calls the named global function only if the page defines it, e.g.
        // 'if(window.onBlur)onBlur()'.
        runJavascript("if(window." + _name + ")" + _name + "()");
    }

    public void setCallback(ChaynsWebViewCallback _type, IValueCallback<String> _callback) {
        m_callbacks.put(_type, _callback);
    }

    /**
     * A later registration of the same type replaces the earlier one; a Java and a JS callback of
     * one type can coexist.
     */
    public void setCallback(ChaynsWebViewCallback _type, String _jsFunction) {
        m_jsCallbacks.put(_type, _jsFunction);
    }

    public void removeCallback(ChaynsWebViewCallback _type) {
        m_callbacks.remove(_type);
        m_jsCallbacks.remove(_type);
    }

    public void removeCallbacks() {
        m_callbacks.clear();
        m_jsCallbacks.clear();
    }

    /**
     * Answers the callback registered for _type with _value, once.
     */
    private void fireCallback(ChaynsWebViewCallback _type, Object _value) {
        IValueCallback<String> callback = m_callbacks.remove(_type);
        String jsFunction = m_jsCallbacks.remove(_type);
        // Gson turns null into 'null' and a String into a quoted JSON string.
        String json = new Gson().toJson(_value);
        if (callback != null) {
            // Java callbacks get Strings as they are and other values as JSON. A list of two
            // results, for example, becomes ["a","b"].
            callback.callback(_value == null || _value instanceof String ? (String) _value : json);
        }
        if (jsFunction != null) {
            // JS callbacks always get JSON, so a String value arrives quoted, as fn("abc").
            runJavascript(jsFunction + "(" + json + ")");
        }
    }

    public void closeInternalFired(String _data) {
        fireCallback(ChaynsWebViewCallback.CLOSE_INTERNAL, _data);
    }

    public void fireQRCodeResult(String _qrCode) {
        fireCallback(ChaynsWebViewCallback.QR_CODE, _qrCode);
    }

    public void fireSpeechToTextCallback(ArrayList<String> _results) {
        fireCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT, _results);
    }

    /** While shown, the web view gets the scanned cards for its NFC callbacks. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Answers the page's NFC callback, which stays registered: an RFID goes to NFC_RFID, else the account's
     * person id (null: no account for the card) to NFC_PERSONID.
     */
    @Subscribe
    public void onProCardEvent(OnProCardEvent _event) {
        boolean rfid = _event.getRfid() != null;
        // Reading with get instead of remove keeps the function for later scans. A scan carrying
        // an RFID never reaches NFC_PERSONID.
        String jsFunction = m_jsCallbacks.get(rfid ? ChaynsWebViewCallback.NFC_RFID : ChaynsWebViewCallback.NFC_PERSONID);
        if (jsFunction != null) {
            // A missing account or null person id is sent to the page as JSON null.
            Object value = rfid ? _event.getRfid() : _event.getAccount() == null ? null : _event.getAccount().getPersonId();
            runJavascript(jsFunction + "(" + new Gson().toJson(value) + ")");
        }
    }

    public boolean isNFCEnabled() {
        return m_nfcEnabled;
    }

    public void setNFCEnabled(boolean _enabled) {
        m_nfcEnabled = _enabled;
    }

    public boolean isNFCPersonIDCallbackOn() {
        return m_nfcPersonIDCallbackOn;
    }

    public void setNFCPersonIDCallbackOn(boolean _on) {
        m_nfcPersonIDCallbackOn = _on;
    }

    public boolean isNFCRfidCallbackOn() {
        return m_nfcRfidCallbackOn;
    }

    public void setNFCRfidCallbackOn(boolean _on) {
        m_nfcRfidCallbackOn = _on;
    }

    public boolean isGPSScanning() {
        return m_gpsScanning;
    }

    public void setGPSScanning(boolean _scanning) {
        m_gpsScanning = _scanning;
    }

    /**
     * Clears the flag before stopping live location on the GPSManager instance.
     */
    public void stopLiveGeoLocation() {
        m_gpsScanning = false;
        GPSManager.getINSTANCE().stopLiveLocation();
    }

    public void enableBluetoothScan(boolean _enable) {
        m_bluetoothScan = _enable;
    }

    public boolean isBluetoothScan() {
        return m_bluetoothScan;
    }

    public void setBluetoothCallbackFunction(String _function) {
        m_bluetoothCallbackFunction = _function;
    }

    public String getBluetoothCallbackFunction() {
        return m_bluetoothCallbackFunction;
    }

    public UploadImageCall.Options getImageOptions() {
        return m_imageOptions;
    }

    public void setImageOptions(UploadImageCall.Options _options) {
        m_imageOptions = _options;
    }
}
