/*
 * Puts a toolbar screen around one of two contents: a tapp from the intent, which showTapp places
 * into the container, or its own ChaynsWebView loading a URL. Only the second path creates
 * m_webView. The lifecycle forwards and getPageWebView check it for null to tell the paths apart.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.web.ChaynsWebView;

/**
 * Shows an internal URL (INTENT_EXTRA_URL_EXTERN, INTENT_EXTRA_TITLE) or a SubTapp (INTENT_EXTRA_TAPP)
 * under a toolbar; a page closing itself hands its data back as BUNDLE_RESULT_OBJECT.
 */
public class WebActivity extends BaseFragmentActivity {

    private ChaynsWebView m_webView;

    @Override
    protected void onCreate(Bundle _args) {
        Logger.enter();
        super.onCreate(_args);
        setToolbarContentView();

        Tab tab = getIntent().getParcelableExtra("INTENT_EXTRA_TAPP");
        if (tab != null) {
            // A tapp's text is preferred as title, and its name is used when the text is null.
            setTitle(tab.getText() != null ? tab.getText() : tab.getName());
            showTapp(R.id.flActContainer, tab);
        } else {
            setTitle(getIntent().getStringExtra("INTENT_EXTRA_TITLE"));
            m_webView = new ChaynsWebView(this);
            ((ViewGroup) findViewById(R.id.flActContainer)).addView(m_webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            String url = getIntent().getStringExtra("INTENT_EXTRA_URL_EXTERN");
            // Without a URL the web view stays empty.
            if (url != null)
                m_webView.loadUrl(url);
        }
    }

    /** Called when the page asks to close: returns _data to the caller and finishes. */
    public void closeWithResult(String _data) {
        Logger.enter();
        // The data travels as a string extra with RESULT_OK, which the caller reads in
        // onActivityResult.
        setResult(RESULT_OK, new Intent().putExtra("BUNDLE_RESULT_OBJECT", _data));
        finish();
    }

    @Override
    protected ChaynsWebView getPageWebView() {
        // Returns the own web view on the URL path and defers to the base class on the tapp path,
        // so callers get the page on either path.
        return m_webView != null ? m_webView : super.getPageWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pause, resume and destroy are passed on only to a web view this activity created itself.
        if (m_webView != null)
            m_webView.onResume();
    }

    @Override
    protected void onPause() {
        if (m_webView != null)
            m_webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (m_webView != null)
            m_webView.destroy();
        super.onDestroy();
    }
}
