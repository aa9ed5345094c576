package com.Renrivo.android.slitte.data.model;

/**
 * Kiosk / app mode of the site (Gson): lock the app onto one tapp (tappId > 0), optionally
 * full screen and without leaving it; deactivateLogin hides the login.
 */
public class AppModeSettings {
    private int tappId;
    private boolean tappNotLeaving;
    private boolean tappFullscreen;
    private boolean deactivateLogin;

    public int getTappId() {
        return tappId;
    }

    public boolean isTappNotLeaving() {
        return tappNotLeaving;
    }

    public boolean isTappFullscreen() {
        return tappFullscreen;
    }

    public boolean isDeactivateLogin() {
        return deactivateLogin;
    }
}
