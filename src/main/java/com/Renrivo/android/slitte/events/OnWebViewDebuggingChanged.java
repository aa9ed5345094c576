package com.Renrivo.android.slitte.events;

/** Web view debugging is to be switched (admins). */
public class OnWebViewDebuggingChanged {
}
