package com.Renrivo.android.slitte.utils.callbacks;

/** Callback that hands over one value. */
public interface IValueCallback<T> {
    void callback(T value);
}
