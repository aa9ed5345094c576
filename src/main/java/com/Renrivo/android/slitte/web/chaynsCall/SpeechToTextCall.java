/*
 * Registers the page's callback on the web view and then launches the system speech recognizer.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Opens the speech recognizer (request 684); the recognized texts (or null) go to the page's JS function callback.
 */
public class SpeechToTextCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {
        // Stored before the launch, so both the result path and the failure path below find the
        // callback under SPEECH_TO_TEXT.
        _requestHandler.getWebView().setCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT, callback);
        try {
            // Asks for free-form recognition. The result comes back to the request's activity
            // under request code 684.
            _requestHandler.getActivity().startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), 684);
        } catch (ActivityNotFoundException ex) {
            // Thrown when no activity on the device handles ACTION_RECOGNIZE_SPEECH.
            Logger.e("No speech recognizer: " + ex);
            // The page still gets an answer: null goes to its speech-to-text callback at once.
            _requestHandler.getWebView().fireSpeechToTextCallback(null);
        }
    }
}
