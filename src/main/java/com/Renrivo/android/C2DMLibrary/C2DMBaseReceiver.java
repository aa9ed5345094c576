package com.Renrivo.android.C2DMLibrary;

/**
 * Push registration: holds the registration states (stored by name, see StaticMethods).
 */
public final class C2DMBaseReceiver {

    private C2DMBaseReceiver() {}

    public enum eC2DMRegStati {
        /** Never registered. */
        FIRST_START,
        /** Registered and announced to the site server. */
        DONE,
        /** Push is not possible on this device. */
        NO_PUSH,
        /** The last registration failed; try again on the next start. */
        C2DM_REG_TRY_AGAIN
    }
}
