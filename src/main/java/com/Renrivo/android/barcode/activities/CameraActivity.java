// Stand-in for the camera QR/barcode scanner: no camera, it returns the code given in extra INTENT_EXTRA_QR_CODE.
package com.Renrivo.android.barcode.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Scanner activity: answers with the scanned code under INTENT_QR_CODE_RESULT (RESULT_OK),
 * or RESULT_CANCELED when there is none.
 */
public class CameraActivity extends Activity {

    public static String INTENT_QR_CODE_RESULT = "INTENT_QR_CODE_RESULT";
    public static int REQUEST_IMAGE_CAPTURE = 1777;

    @Override
    protected void onCreate(Bundle _args) {
        super.onCreate(_args);
        String code = getIntent().getStringExtra("INTENT_EXTRA_QR_CODE");
        if (code != null)
            setResult(RESULT_OK, new Intent().putExtra(INTENT_QR_CODE_RESULT, code));
        else
            setResult(RESULT_CANCELED);
        finish();
    }
}
