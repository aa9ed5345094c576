package com.Renrivo.android.slitte.utils.callbacks;

/** Callback without a value. */
public interface ICallback {
    void callback();
}
