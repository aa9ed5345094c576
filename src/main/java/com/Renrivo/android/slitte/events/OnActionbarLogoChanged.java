package com.Renrivo.android.slitte.events;

/** The stored action bar logo changed; the logo is to be loaded again. */
public class OnActionbarLogoChanged {
}
