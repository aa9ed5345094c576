package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.chaynsCall.ShowInternalURL;
import com.Renrivo.android.slitte.web.chaynsCall.UploadImageCall;
import com.facebook.CallbackManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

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

    /** Shows the toolbar-and-container layout with the toolbar as action bar and an up button. */
    protected void setToolbarContentView() {
        setContentView(R.layout.activity_toolbar_container);
        setSupportActionBar((Toolbar) findViewById(R.id.tbActToolbar));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
        if (requestCode == 4 && resultCode == RESULT_OK && data != null && data.getData() != null && m_activityResult != null)
            data.setData(fitImage(data.getData(), m_activityResult.getImageOptions()));
        if (m_callbackManager != null)
            m_callbackManager.onActivityResult(requestCode, resultCode, data);

        ChaynsWebView webView = getPageWebView();
        if (webView != null && requestCode == ShowInternalURL.INTERNAL_URL_CLOSE_RESULT && data != null)
            webView.closeInternalFired(data.getStringExtra("BUNDLE_RESULT_OBJECT"));
    }

    /**
     * The picked image of a file chooser (request 4) fitted into the page's size and quality as a JPEG in the
     * cache; _uri itself without options or when it is no image.
     */
    private Uri fitImage(Uri _uri, UploadImageCall.Options _options) {
        if (_options == null)
            return _uri;
        try (InputStream in = getContentResolver().openInputStream(_uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            float scale = Math.min(1f, Math.min(_options.getMaxWidth() > 0 ? (float) _options.getMaxWidth() / bitmap.getWidth() : 1f,
                    _options.getMaxHeight() > 0 ? (float) _options.getMaxHeight() / bitmap.getHeight() : 1f));
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            File file = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, _options.getQuality(), out);
            }
            return Uri.fromFile(file);
        } catch (Exception ex) {
            Logger.e("Upload image " + _uri + ": " + ex);
            return _uri;
        }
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
