/*
 * Turns the wait cursor on or off by calling showProgressBar or hideProgressBar.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Shows or hides the main screen's wait cursor.
 */
public class ShowWaitCursorCall extends BaseChaynsCall {

    @JSONRequired
    private Boolean enabled;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {
        // In any activity other than SlitteActivity the call does nothing.
        if (_requestHandler.getActivity() instanceof SlitteActivity) {
            // enabled is never null here, because handle refuses calls that miss it, so unboxing
            // cannot fail.
            if (enabled)
                ((SlitteActivity) _requestHandler.getActivity()).showProgressBar();
            else
                ((SlitteActivity) _requestHandler.getActivity()).hideProgressBar();
        }
    }
}
