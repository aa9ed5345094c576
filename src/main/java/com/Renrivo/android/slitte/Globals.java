package com.Renrivo.android.slitte;

/**
 * App-wide enums. Data types and request codes travel as ordinals in intents: keep the order.
 */
public final class Globals {

    private Globals() {}

    /** Data the SlitteDataService can load. */
    public enum eDataTypes {
        All, Settings, User, Tabs, Ticker, PushRegistration, Album
    }

    public enum eUserModes {
        User, Admin
    }

    /** Request codes of the app's input broadcast. */
    public enum eRequestCodes {
        Unknown, PushMessage, PushRegistration
    }
}
