package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.WindowManager;

import com.Renrivo.android.slitte.web.ChaynsWebView;

/**
 * Kiosk mode: one tapp like {@link ExclusiveActivity}; INTENT_EXTRA_FULLSCREEN "true" hides the status bar,
 * INTENT_EXTRA_NOT_LEAVING "true" keeps back from leaving the tapp.
 */
public class KioskTappActivity extends ExclusiveActivity {

    private boolean m_notLeaving;

    @Override
    protected void onCreate(Bundle _args) {
        if ("true".equals(getIntent().getStringExtra("INTENT_EXTRA_FULLSCREEN")))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        m_notLeaving = "true".equals(getIntent().getStringExtra("INTENT_EXTRA_NOT_LEAVING"));
        super.onCreate(_args);
    }

    @Override
    public void onBackPressed() {
        ChaynsWebView webView = getPageWebView();
        if (!m_notLeaving || (webView != null && webView.canGoBack()))
            super.onBackPressed();
    }
}
