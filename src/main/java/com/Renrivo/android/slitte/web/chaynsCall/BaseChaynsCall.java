package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.google.gson.Gson;

/**
 * One command sent by a page; its fields are filled with Gson from the request's "value".
 */
public abstract class BaseChaynsCall {

    public abstract void call(NewChaynsRequestHandler _requestHandler);

    /**
     * Calls the page's function _callbackName with the response as JSON.
     */
    protected void injectJavascript(NewChaynsRequestHandler _requestHandler, String _callbackName, Object _response) {
        if (_requestHandler != null && _requestHandler.getWebView() != null && _callbackName != null) {
            _requestHandler.getWebView().runJavascript(_callbackName + "(" + new Gson().toJson(_response) + ")");
        }
    }
}
