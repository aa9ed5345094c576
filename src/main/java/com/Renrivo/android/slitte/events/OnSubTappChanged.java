package com.Renrivo.android.slitte.events;

/** The list of sub tapps changed. */
public class OnSubTappChanged {
}
