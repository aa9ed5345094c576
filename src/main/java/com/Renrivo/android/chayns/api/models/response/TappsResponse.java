package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.slitte.data.model.Tab;

import java.util.ArrayList;

/** The site's tapp list (Gson): {"timestamp": 123, "tapps": [Tab, ...]}. */
public class TappsResponse {
    private long timestamp;
    private ArrayList<Tab> tapps;

    public long getTimestamp() {
        return timestamp;
    }

    /** Never null. */
    public ArrayList<Tab> getTapps() {
        if (tapps == null) {
            tapps = new ArrayList<Tab>();
        }
        return tapps;
    }
}
