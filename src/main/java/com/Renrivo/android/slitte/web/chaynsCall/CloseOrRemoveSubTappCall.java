package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Removes the sub tapp with that tapp id from the menu.
 */
public class CloseOrRemoveSubTappCall extends BaseChaynsCall {

    @JSONRequired
    private Integer tappID;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {
        SubTappManager.getINSTANCE().removeSubTapp(tappID);
    }
}
