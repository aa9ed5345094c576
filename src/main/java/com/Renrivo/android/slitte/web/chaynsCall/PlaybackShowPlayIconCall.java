package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Shows or hides the action bar's play button of the audio stream.
 */
public class PlaybackShowPlayIconCall extends BaseChaynsCall {

    @JSONRequired
    private Boolean show;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {
        EventBus.getInstance().post(new OnShowPlayPauseButton(show));
    }
}
