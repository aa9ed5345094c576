package com.Renrivo.android.slitte.events;

/** The user's account data was (re)loaded. */
public class OnAccountDataLoaded {
}
