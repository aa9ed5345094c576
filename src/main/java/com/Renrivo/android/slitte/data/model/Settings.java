package com.Renrivo.android.slitte.data.model;

/**
 * Site settings as sent by the site server (Gson). The defaults are the settings before the
 * first download.
 */
public class Settings {
    private int layoutMode = 0;
    /** 0 = no Facebook login, 1 = offered, 2 = forced. */
    private int facebookConnect = 1;
    private boolean sendTestPush;
    private String streamURL;
    private int acceptsTobitCard;
    private String checkInNotice;
    private double maxCheckInDistance;
    private double latitude;
    private double longitude;
    private boolean showLoginButton = true;
    private AppModeSettings appMode;

    public int getLayoutMode() {
        return layoutMode;
    }

    public int getFacebookConnect() {
        return facebookConnect;
    }

    public boolean getSendTestPush() {
        return sendTestPush;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public int getAcceptsTobitCard() {
        return acceptsTobitCard;
    }

    public String getCheckInNotice() {
        return checkInNotice;
    }

    /** In metres; 0 = no distance check. */
    public double getMaxCheckInDistance() {
        return maxCheckInDistance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean showLoginButton() {
        return showLoginButton;
    }

    /** Never null. */
    public AppModeSettings getAppMode() {
        if (appMode == null) {
            appMode = new AppModeSettings();
        }
        return appMode;
    }
}
