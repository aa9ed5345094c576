package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Switches pull to refresh of the shown tapp page on or off.
 */
public class EnablePullToRefreshCall extends BaseChaynsCall {

    @JSONRequired
    private Boolean enabled;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {
        if (_requestHandler.getActivity() instanceof SlitteActivity)
            ((SlitteActivity) _requestHandler.getActivity()).pullToRefresh(enabled);
    }
}
