/*
 * Calls toggleTitleImage on SlitteActivity with the page's show flag.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Shows or hides the title image of the main screen's header.
 */
public class ToggleTitleImageCall extends BaseChaynsCall {

    @JSONRequired
    private Boolean show;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {
        // Any other activity ignores the call. show is required, so it is non-null when unboxed.
        if (_requestHandler.getActivity() instanceof SlitteActivity)
            ((SlitteActivity) _requestHandler.getActivity()).toggleTitleImage(show);
    }
}
