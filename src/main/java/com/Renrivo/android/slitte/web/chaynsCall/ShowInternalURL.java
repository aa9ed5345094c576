/*
 * Opens a URL inside the app's WebActivity, passing url and title as intent extras, and can report
 * back to the web page when that screen closes. If a callback name is set, call registers a
 * CLOSE_INTERNAL handler on the web view and then starts the activity for result with
 * INTERNAL_URL_CLOSE_RESULT. That handler parses the close data with Gson and injects it, wrapped
 * in ShowInternalURLResponse, into the named callback. Without a callback the activity is started
 * plainly and nothing is reported.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import android.content.Intent;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;
import com.google.gson.Gson;

public class ShowInternalURL extends BaseChaynsCall {

    public static int INTERNAL_URL_CLOSE_RESULT = 6347;

    @JSONRequired
    private String  url;
    private String  title;
    private String  callback;

    /**
     * Payload handed to the JavaScript callback; closeParam is null when the close data could not
     * be parsed.
     */
    private class ShowInternalURLResponse {
        private Object closeParam;

        public ShowInternalURLResponse(Object _closeParam)
        {
            closeParam = _closeParam;
        }
    };

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {

        if (_requestHandler.getActivity() != null && _requestHandler.getWebView() != null) {
            Intent intent = new Intent(_requestHandler.getActivity(), WebActivity.class);
            intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);

            // A missing title falls back to the location_name string resource, and the field
            // itself is overwritten.
            if (title == null) {
                title = SlitteApp.getAppContext().getString(R.string.location_name);
            }

            intent.putExtra("INTENT_EXTRA_TITLE", title);

            if (callback != null) {
                _requestHandler.getWebView().setCallback(ChaynsWebViewCallback.CLOSE_INTERNAL, new IValueCallback<String>() {
                    @Override public void callback(String Value) {
                        CloseInternalURLCall.CloseInternalURLCallData data = null;

                        // A parse failure is only logged; data stays null and the callback still
                        // runs with a null closeParam.
                        try {
                            data = new Gson().fromJson(Value, CloseInternalURLCall.CloseInternalURLCallData.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        injectJavascript(_requestHandler, callback, new ShowInternalURLResponse(data != null ? data.getData() : null));
                    }
                });
                
                _requestHandler.getActivity().startActivityForResult(intent, INTERNAL_URL_CLOSE_RESULT);
            } else {
                _requestHandler.getActivity().startActivity(intent);
            }
        }
    }

}
