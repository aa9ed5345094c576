package com.Renrivo.android.slitte.network.data;

/** Status answer of the site server (Gson: statusCode, statusMessage); code 8 = show the message. */
public class ResponseStatus {
    private int statusCode;
    private String statusMessage;

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
