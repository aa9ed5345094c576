/*
 * Registers the page's callback on the web view and then opens CameraActivity to scan a code.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import android.content.Intent;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Opens the scanner; the scanned code (or null) goes to the page's JS function callback.
 */
public class ScanQRCodeCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {
        // Stored before the scanner starts, under QR_CODE, so the callback is already in place
        // when the result comes back.
        _requestHandler.getWebView().setCallback(ChaynsWebViewCallback.QR_CODE, callback);
        // Started from the request's activity, so the result goes to that activity's
        // onActivityResult under CameraActivity.REQUEST_IMAGE_CAPTURE.
        _requestHandler.getActivity().startActivityForResult(new Intent(_requestHandler.getActivity(), CameraActivity.class), CameraActivity.REQUEST_IMAGE_CAPTURE);
    }
}
