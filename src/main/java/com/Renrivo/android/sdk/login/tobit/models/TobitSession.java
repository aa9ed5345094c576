/*
 * Holds the logged-in user's session as a plain Gson-mapped bean with getters and setters; only
 * the group list gets a default value.
 */
package com.Renrivo.android.sdk.login.tobit.models;

import java.util.ArrayList;

/** The user's site session (Gson: name, fbId, fbAccessToken, webToken, uacGroups). */
public class TobitSession {
    private String name;
    private String fbId;
    private String fbAccessToken;
    private String webToken;
    private ArrayList<UACGroup> uacGroups;

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        name = _name;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String _fbId) {
        fbId = _fbId;
    }

    public String getFbAccessToken() {
        return fbAccessToken;
    }

    public void setFbAccessToken(String _fbAccessToken) {
        fbAccessToken = _fbAccessToken;
    }

    public String getWebToken() {
        return webToken;
    }

    public void setWebToken(String _webToken) {
        webToken = _webToken;
    }

    /** Never null. */
    public ArrayList<UACGroup> getUACGroups() {
        // The empty list is stored in the field, so adding to the returned list changes the
        // session itself.
        if (uacGroups == null) {
            uacGroups = new ArrayList<UACGroup>();
        }
        return uacGroups;
    }

    public void setUACGroups(ArrayList<UACGroup> _uacGroups) {
        // Null is accepted here; the next getUACGroups replaces it with a new empty list.
        uacGroups = _uacGroups;
    }
}
