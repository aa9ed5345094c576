package com.Renrivo.android.slitte.events;

/** A place check-in was done. */
public class OnCheckedInEvent {
}
