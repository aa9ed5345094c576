package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.google.gson.Gson;

/**
 * Closes the internal-URL WebActivity and hands its data back as BUNDLE_RESULT_OBJECT.
 */
public class CloseInternalURLCall extends BaseChaynsCall {

    private Object data;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {
        if (_requestHandler.getActivity() instanceof WebActivity) {
            ((WebActivity) _requestHandler.getActivity()).closeWithResult(new Gson().toJson(new CloseInternalURLCallData(data)));
        }
    }

    /**
     * Data passed from the closed page to the opener's callback.
     */
    public static class CloseInternalURLCallData {
        private Object data;

        public CloseInternalURLCallData(Object _data) {
            data = _data;
        }

        public Object getData() {
            return data;
        }
    }
}
