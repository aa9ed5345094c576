package com.Renrivo.android.slitte.web.chaynsCall;

import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;

/**
 * Sets the size and quality the page wants for images chosen through its file input.
 */
public class UploadImageCall extends BaseChaynsCall {

    private Options options;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {
        if (_requestHandler.getWebView() != null) {
            _requestHandler.getWebView().setImageOptions(options);
        }
    }

    /**
     * Requested image size in pixels (0 = original) and JPEG quality (0-100).
     */
    public static class Options {
        private int maxWidth;
        private int maxHeight;
        private int quality = 100;

        public int getMaxWidth() {
            return maxWidth;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public int getQuality() {
            return quality;
        }
    }
}
