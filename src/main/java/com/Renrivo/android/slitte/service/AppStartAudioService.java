/*
 * Plays one sound from a URL given in the start intent, then stops the service when the sound
 * ends. onStartCommand builds a MediaPlayer that prepares asynchronously. onPrepared starts
 * playback and onCompletion calls stopSelf. onDestroy then releases the single player field, which
 * releasePlayer also clears before each new player is built.
 */
package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;

/**
 * Plays the sound given in INTENT_EXTRA_STREAM_URL once at app start; nothing without it.
 * Stopping the service stops the sound.
 */
public class AppStartAudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Null before the first valid start and after releasePlayer. It stays set after completion
     * until onDestroy releases it.
     */
    private MediaPlayer m_mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.enter();
        String url = intent != null ? intent.getStringExtra("INTENT_EXTRA_STREAM_URL") : null;
        if (TextUtils.isEmpty(url)) {
            // An empty start while a sound is still loading or playing leaves that sound running.
            // The service only stops itself when there is no player.
            if (m_mediaPlayer == null)
                stopSelf();
            return START_NOT_STICKY;
        }
        // A new URL releases the earlier player first, so the earlier sound ends before the new
        // one loads.
        releasePlayer();
        try {
            m_mediaPlayer = new MediaPlayer();
            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_mediaPlayer.setOnPreparedListener(this);
            m_mediaPlayer.setOnCompletionListener(this);
            m_mediaPlayer.setDataSource(url);
            m_mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            Logger.e("App start audio not played: " + ex.getMessage());
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Logger.enter();
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (m_mediaPlayer != null) {
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
    }
}
