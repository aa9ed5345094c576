package com.Renrivo.android.slitte.web.chaynsCall;

import android.location.Location;

import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

/**
 * Sends the live location to the page's JS function callback until the tapp is left; without the location
 * permission the callback gets null once.
 */
public class RequestGeoLocationCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler) {
        PermissionManager.checkPermission(_requestHandler.getActivity(), PermissionManager.PERMISSIONS.LOCATION, _granted -> {
            if (!_granted) {
                injectJavascript(_requestHandler, callback, null);
                return;
            }
            _requestHandler.getWebView().setGPSScanning(true);
            GPSManager.getINSTANCE().startLiveLocation(_location -> injectJavascript(_requestHandler, callback, new Position(_location)));
        });
    }

    /** A location as the page gets it: degrees and accuracy in metres. */
    private static class Position {
        private final double latitude;
        private final double longitude;
        private final float accuracy;

        Position(Location _location) {
            latitude = _location.getLatitude();
            longitude = _location.getLongitude();
            accuracy = _location.getAccuracy();
        }
    }
}
