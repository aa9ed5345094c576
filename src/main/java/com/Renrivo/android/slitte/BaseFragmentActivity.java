package com.Renrivo.android.slitte;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.chaynsCall.ShowInternalURL;
import com.Renrivo.android.slitte.web.chaynsCall.UploadImageCall;
import com.facebook.CallbackManager;

/**
 * Base of the app's activities: owns the Facebook CallbackManager, forwards activity and permission
 * results, and can host one tapp page whose web view gets the result of an internal URL it opened.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    /** Supplies the options of a pending image upload. */
    public interface IActivityResult {
        UploadImageCall.Options getImageOptions();
    }

    private IActivityResult m_activityResult;
    private CallbackManager m_callbackManager;
    private Fragment m_tappFragment;

    public void setActivityResultInterface(IActivityResult _activityResult) {
        m_activityResult = _activityResult;
    }

    /** The activity's CallbackManager, created on first use. */
    public CallbackManager getCallbackManager() {
        if (m_callbackManager == null)
            m_callbackManager = CallbackManager.Factory.create();
        return m_callbackManager;
    }

    /** Shows the tapp page of _tab in the container, reusing a fragment restored there. */
    protected void showTapp(int _containerId, Tab _tab) {
        m_tappFragment = getSupportFragmentManager().findFragmentById(_containerId);
        if (m_tappFragment == null) {
            _tab.setLoadOnFirstShow(true);
            m_tappFragment = TabManager.createViewFragment(_tab);
            getSupportFragmentManager().beginTransaction().add(_containerId, m_tappFragment).commit();
        }
    }

    /** Web view of the hosted tapp page, or null. */
    protected ChaynsWebView getPageWebView() {
        return m_tappFragment instanceof NewURLFragment ? ((NewURLFragment) m_tappFragment).getWebView() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (m_callbackManager != null)
            m_callbackManager.onActivityResult(requestCode, resultCode, data);

        ChaynsWebView webView = getPageWebView();
        if (webView != null && requestCode == ShowInternalURL.INTERNAL_URL_CLOSE_RESULT && data != null)
            webView.closeInternalFired(data.getStringExtra("BUNDLE_RESULT_OBJECT"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        ChaynsWebView webView = getPageWebView();
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
