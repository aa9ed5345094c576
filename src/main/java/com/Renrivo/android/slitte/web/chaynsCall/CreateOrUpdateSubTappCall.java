package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;
import com.google.gson.Gson;

/**
 * Adds a sub tapp of a parent tapp to the menu, or updates the one with its tapp id. The fields carry the
 * SubTapp's JSON names.
 */
public class CreateOrUpdateSubTappCall extends BaseChaynsCall {

    @JSONRequired
    private Integer tappID;
    @JSONRequired
    private Integer parentTappID;
    private String name;
    @JSONRequired
    private String text;
    @JSONRequired
    private String url;
    private String icon;
    private int sortId;
    private boolean replaceParent;
    private String color;
    private String colorText;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {
        Gson gson = new Gson();
        SubTappManager.getINSTANCE().createOrUpdateSubTapp(gson.fromJson(gson.toJson(this), SubTapp.class));
    }
}
