package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Puts the page's button into the action bar while its tapp is shown: a tap runs the page's JS function callback.
 */
public class ShowCaptionButtonCall extends BaseChaynsCall {

    @JSONRequired
    private String text;
    @JSONRequired
    private String callback;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {
        EventBus.getInstance().post(new OnSaveWebButtonMethodEvent((Tab) _requestHandler.getWebView().getTag(),
                new ActionBarWebButtonManager.WebButtonDataHolder(text, callback, _requestHandler.getWebView())));
    }
}
