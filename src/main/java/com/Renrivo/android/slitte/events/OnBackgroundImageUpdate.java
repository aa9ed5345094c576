package com.Renrivo.android.slitte.events;

/** The title / branding background image was downloaded again. */
public class OnBackgroundImageUpdate {
}
