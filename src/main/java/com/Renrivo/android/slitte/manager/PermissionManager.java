/*
 * Checks and requests runtime permissions. checkPermission answers at once when the permission is
 * granted; otherwise it parks the callback under a request code and asks the system. The activity
 * must forward onRequestPermissionsResult here, which removes the callback and hands it the user's
 * answer. Callbacks live in a static map shared by every activity.
 */
package com.Renrivo.android.slitte.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * Runtime permissions: check, request, and hand the user's answer to the waiting callback.
 */
public class PermissionManager {

    /**
     * A request code is this base plus the permission's ordinal, so LOCATION (ordinal 0) asks with
     * 700. A second request for the same permission before the first is answered replaces the
     * first callback.
     */
    private static final int REQUEST_CODE_BASE = 700;
    private static final SparseArray<IValueCallback<Boolean>> CALLBACKS = new SparseArray<>();

    public enum PERMISSIONS {
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION);

        private final String m_permission;

        PERMISSIONS(String _permission) {
            m_permission = _permission;
        }

        public boolean hasPermission() {
            return ContextCompat.checkSelfPermission(SlitteApp.getAppContext(), m_permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /** Calls back true at once when granted, else asks the user and calls back with the answer. */
    public static void checkPermission(Activity _activity, PERMISSIONS _permission, IValueCallback<Boolean> _callback) {
        if (_permission.hasPermission()) {
            if (_callback != null) _callback.callback(true);
            return;
        }
        int requestCode = REQUEST_CODE_BASE + _permission.ordinal();
        synchronized (CALLBACKS) {
            CALLBACKS.put(requestCode, _callback);
        }
        ActivityCompat.requestPermissions(_activity, new String[]{_permission.m_permission}, requestCode);
    }

    /** Forwarded from the activity's onRequestPermissionsResult. */
    public static void onRequestPermissionsResult(int _requestCode, String[] _permissions, int[] _grantResults) {
        IValueCallback<Boolean> callback;
        synchronized (CALLBACKS) {
            callback = CALLBACKS.get(_requestCode);
            CALLBACKS.remove(_requestCode);
        }
        if (callback != null) {
            // Only the first result is read, since each request asks for one permission. A null or
            // empty result array counts as denied.
            callback.callback(_grantResults != null && _grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
