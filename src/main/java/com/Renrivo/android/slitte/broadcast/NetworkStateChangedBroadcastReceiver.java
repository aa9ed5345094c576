package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * On a connectivity change: stops the stream when it may play only over WiFi and WiFi is gone,
 * and tells the activity whether to show the play button.
 */
public class NetworkStateChangedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            return;

        boolean onlyWifi = Preferences.getPreference(context, "PREF_AUDIO_ONLY_ON_WIFI", false);
        NetworkInfo wifi = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifiConnected = wifi != null && wifi.isConnected();

        if (onlyWifi && !wifiConnected && SlitteApp.isPlayStream())
            context.startService(new Intent(context, AudioStreamService.class).setAction(AudioStreamService.ACTION_STOP_STREAM));

        EventBus.getInstance().post(new OnShowPlayPauseButton(wifiConnected || !onlyWifi));
    }
}
