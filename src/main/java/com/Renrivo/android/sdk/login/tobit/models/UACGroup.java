package com.Renrivo.android.sdk.login.tobit.models;

/** A user access group of the session (Gson: groupID, name, active); group 1 = admins. */
public class UACGroup {
    private int groupID;
    private String name;
    private boolean active;

    public int getGroupID() {
        return groupID;
    }

    public String getName() {
        return name;
    }

    /** For group 1: admin mode is switched on. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean _active) {
        active = _active;
    }
}
