/*
 * Streams audio from a URL as a started service and reports its play state on the app's data event
 * bus. onStartCommand starts a stream only for the START_STREAM action with a non-empty URL other
 * than "stop". Any other intent, including a null one, stops the stream and the service. The
 * single MediaPlayer field is replaced on each start and prepared asynchronously; onPrepared posts
 * true once playback begins. stopStream is reached from stop commands, start failures, errors and
 * onDestroy; it releases the player and posts false.
 */
package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * Plays the audio stream of INTENT_EXTRA_STREAM_URL on START_STREAM and stops it on STOP_STREAM
 * (or the URL "stop"); every change is posted as OnAudioStreamStatusChangedEvent.
 */
public class AudioStreamService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_START_STREAM = "com.Renrivo.android.slitte.START_STREAM";
    public static final String ACTION_STOP_STREAM = "com.Renrivo.android.slitte.STOP_STREAM";

    private MediaPlayer m_mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.enter();
        String url = intent != null ? intent.getStringExtra("INTENT_EXTRA_STREAM_URL") : null;
        if (intent != null && ACTION_START_STREAM.equals(intent.getAction()) && !TextUtils.isEmpty(url) && !"stop".equals(url)) {
            startStream(url);
        } else {
            stopStream();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void startStream(String _url) {
        // Any earlier stream is released without posting an event, so listeners see no false
        // between two streams.
        releasePlayer();
        try {
            m_mediaPlayer = new MediaPlayer();
            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_mediaPlayer.setOnPreparedListener(this);
            m_mediaPlayer.setOnErrorListener(this);
            m_mediaPlayer.setDataSource(_url);
            m_mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            Logger.e("Stream not started: " + ex.getMessage());
            stopStream();
            stopSelf();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        EventBus.getInstance().post(new OnAudioStreamStatusChangedEvent(true));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true tells MediaPlayer the error was handled, so it does not go on to
        // completion handling.
        Logger.e("Stream error " + what + "/" + extra);
        stopStream();
        stopSelf();
        return true;
    }

    private void stopStream() {
        releasePlayer();
        EventBus.getInstance().post(new OnAudioStreamStatusChangedEvent(false));
    }

    private void releasePlayer() {
        if (m_mediaPlayer != null) {
            try {
                // isPlaying and stop can throw IllegalStateException on a player in an error or
                // unprepared state. The catch lets release still run.
                if (m_mediaPlayer.isPlaying())
                    m_mediaPlayer.stop();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        Logger.enter();
        // Posts false only while a player still exists, so a service already stopped through
        // stopStream does not post a second false.
        if (m_mediaPlayer != null)
            stopStream();
        super.onDestroy();
    }
}
