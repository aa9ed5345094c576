package com.Renrivo.android.interfaces;

import com.Renrivo.android.helpers.ClientVersionChecker;

/**
 * Receives the result of a client version check.
 */
public interface IClientVersionChecker {
    void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati _eVersionCheckStatus, String _strMessage);
}
