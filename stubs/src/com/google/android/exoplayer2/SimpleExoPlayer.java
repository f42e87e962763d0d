// Stand-in for ExoPlayer's SimpleExoPlayer: decodes and plays nothing. It keeps playWhenReady, the playback state and the
// prepared source; prepare() goes to STATE_BUFFERING and then, posted to the main thread like the real player's events,
// to STATE_READY. Listeners hear every change of state or playWhenReady; release() goes back to STATE_IDLE and silences them.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private MediaSource mediaSource;

    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
    }

    public void addListener(EventListener listener) { listeners.add(listener); }

    public void prepare(final MediaSource source) {
        mediaSource = source;
        setPlaybackState(STATE_BUFFERING);
        handler.post(() -> {
            if (mediaSource == source) setPlaybackState(STATE_READY);
        });
    }

    public MediaSource getMediaSource() { return mediaSource; }

    public boolean getPlayWhenReady() { return playWhenReady; }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        notifyListeners();
    }

    public int getPlaybackState() { return playbackState; }

    public void release() {
        listeners.clear();
        mediaSource = null;
        playbackState = STATE_IDLE;
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        notifyListeners();
    }

    private void notifyListeners() {
        for (EventListener listener : new ArrayList<>(listeners)) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }
}
