package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Starts a Bluetooth scan whose found devices go to the page's JS function callback until the tapp is left.
 */
public class BluetoothSearchCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        _requestHandler.getWebView().enableBluetoothScan(true);
        _requestHandler.getWebView().setBluetoothCallbackFunction(callback);
        BluetoothManager.getInstance().startScan(_device -> injectJavascript(_requestHandler, callback, _device));
    }
}
