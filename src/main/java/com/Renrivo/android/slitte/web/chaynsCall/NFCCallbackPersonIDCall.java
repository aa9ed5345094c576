package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Switches the page's NFC callback for the person id of a scanned card on (JS function callback) or off;
 * NFC dispatch runs while one of the page's NFC callbacks is on.
 */
public class NFCCallbackPersonIDCall extends BaseChaynsCall {

    @JSONRequired
    private Boolean enabled;
    private String callback;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {
        ChaynsWebView webView = _requestHandler.getWebView();
        ChaynsWebViewCallback type = setCallbackOn(webView, enabled);
        if (enabled)
            webView.setCallback(type, callback);
        else
            webView.removeCallback(type);
        webView.setNFCEnabled(webView.isNFCPersonIDCallbackOn() || webView.isNFCRfidCallbackOn());
        EventBus.getInstance().post(new OnNFCEvent(webView.isNFCEnabled()));
    }

    /** Sets the web view's flag of this callback; returns its callback type. */
    protected ChaynsWebViewCallback setCallbackOn(ChaynsWebView _webView, boolean _on) {
        _webView.setNFCPersonIDCallbackOn(_on);
        return ChaynsWebViewCallback.NFC_PERSONID;
    }
}
