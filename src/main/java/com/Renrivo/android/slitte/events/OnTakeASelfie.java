package com.Renrivo.android.slitte.events;

/** Asks the activity to take its store screenshots. */
public class OnTakeASelfie {
}
