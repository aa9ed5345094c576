package com.Renrivo.android.slitte.events;

/** The user logged out. */
public class OnLoggedOutEvent {
}
