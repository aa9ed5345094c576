// Stand-in for the device's push service (C2DM/GCM): no device token is requested; the attempt is recorded and handed to the app.
package com.Renrivo.android.C2DMLibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;

/**
 * Push registration. The attempt (sender id, time) is stored in the given preferences, then the app
 * gets the PushRegistration request that a finished registration sends, so the site server learns
 * the device's push settings.
 */
public final class C2DMessaging {

    private C2DMessaging() {}

    public static void registerDeviceForC2DM(Context _context, String _senderId, SharedPreferences _prefs) {
        Logger.enter();
        _prefs.edit().putString("PREF_C2DM_SENDER_ID", _senderId)
                .putLong("PREF_C2DM_REGISTRATION_ATTEMPT", System.currentTimeMillis()).apply();

        Intent intent = new Intent("com.Renrivo.android.slitte.broadcast_input_intent");
        intent.setPackage(_context.getPackageName());
        intent.putExtra("requestcode", Globals.eRequestCodes.PushRegistration.ordinal());
        _context.sendBroadcast(intent, "com.Renrivo.android.slitte.permission.BROADCAST_INPUT");
    }
}
