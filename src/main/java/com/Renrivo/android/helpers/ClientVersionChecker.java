package com.Renrivo.android.helpers;

import android.content.Context;

import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.network.SlitteDataConnector;

/**
 * Asks the site server whether this client version may still be used.
 */
public class ClientVersionChecker {

    public enum eVersionCheckStati {
        OK, WARNING, STOP
    }

    private static class Result {
        eVersionCheckStati status;
        String message;
    }

    private final IClientVersionChecker m_callback;

    public ClientVersionChecker(IClientVersionChecker _callback) {
        m_callback = _callback;
    }

    /** GET /clientversion (blocking); calls back only when the server answered with a known status. */
    public void checkVersion(Context _context) {
        Logger.enter();
        Result result = new SlitteDataConnector().fetch("GET", "/clientversion?version=" + StaticMethods.getVersionCode(_context), null, Result.class);
        if (result != null && result.status != null && m_callback != null) {
            m_callback.callbackClientVersionCheckResult(result.status, result.message);
        }
    }
}
