/*
 * Stand-in for ExoPlayer's SimpleExoPlayer (com.google.android.exoplayer2): no video decodes or
 * plays here. prepare goes to STATE_BUFFERING and then STATE_READY; listeners hear each change on
 * the main looper.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        handler.post(() -> setPlaybackState(playbackState));
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * The source is ignored and always becomes ready, while ExoPlayer reports a source it cannot
     * load through onPlayerError.
     */
    public void prepare(MediaSource mediaSource) {
        handler.post(() -> setPlaybackState(STATE_BUFFERING));
        // STATE_ENDED never follows here, since nothing plays.
        handler.post(() -> setPlaybackState(STATE_READY));
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }
}
