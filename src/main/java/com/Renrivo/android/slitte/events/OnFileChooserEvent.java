package com.Renrivo.android.slitte.events;

import android.net.Uri;
import android.webkit.ValueCallback;

/** A web page opened a file chooser; the result goes to the upload message (request code 4). */
public class OnFileChooserEvent {
    private final ValueCallback<Uri> m_uploadMessage;
    private final Uri m_imageUri;

    public OnFileChooserEvent(ValueCallback<Uri> _uploadMessage, Uri _imageUri) {
        m_uploadMessage = _uploadMessage;
        m_imageUri = _imageUri;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return m_uploadMessage;
    }

    /** Where a camera picture would be stored; may be null. */
    public Uri getImageUri() {
        return m_imageUri;
    }
}
