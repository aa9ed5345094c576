/*
 * Posts an OnSaveWebButtonMethodEvent that carries the web view's Tab and null in place of button
 * data.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;

/**
 * Removes the page's action bar button (see ShowCaptionButtonCall).
 */
public class HideCaptionButtonCall extends BaseChaynsCall {

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {
        // The web view's tag is cast to Tab, the same way ShowCaptionButtonCall does when it sets
        // the button.
        EventBus.getInstance().post(new OnSaveWebButtonMethodEvent((Tab) _requestHandler.getWebView().getTag(), null));
    }
}
