/*
 * Reuses the whole person-id flow for the RFID callback by overriding only the hook that sets the
 * flag and chooses the callback type.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;

/**
 * Like NFCCallbackPersonIDCall, for the RFID of a scanned card.
 */
public class NFCCallbackRFIDCall extends NFCCallbackPersonIDCall {

    @Override
    protected ChaynsWebViewCallback setCallbackOn(ChaynsWebView _webView, boolean _on) {
        // The inherited call() then registers or removes NFC_RFID and recomputes the NFC switch
        // from both flags.
        _webView.setNFCRfidCallbackOn(_on);
        return ChaynsWebViewCallback.NFC_RFID;
    }
}
