package com.Renrivo.android.chayns.api.models;

/** An image of the site server (Gson: url, timestamp = last change, used to bust caches). */
public class Image {
    private String url;
    private long timestamp;

    public String getUrl() {
        return url;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
