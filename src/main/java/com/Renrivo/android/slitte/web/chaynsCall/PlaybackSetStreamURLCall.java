package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Keeps the page's audio stream URL (PREF_PLAYBACK_CONTROL_STREAMURL), which lets the play button be shown.
 */
public class PlaybackSetStreamURLCall extends BaseChaynsCall {

    @JSONRequired
    private String url;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", url);
    }
}
