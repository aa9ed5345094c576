package com.Renrivo.android.slitte.events;

/** The Google API client could not connect; carries the ConnectionResult error code. */
public class OnGoogleApiClientConnectionFailed {
    private final int m_errorCode;

    public OnGoogleApiClientConnectionFailed(int _errorCode) {
        m_errorCode = _errorCode;
    }

    public int getErrorCode() {
        return m_errorCode;
    }
}
