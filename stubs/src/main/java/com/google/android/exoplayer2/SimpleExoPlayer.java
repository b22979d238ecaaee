// Stand-in for ExoPlayer 2 (not served by any registry here): only the members this app calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A player that keeps its play-when-ready and playback state and tells its listeners of changes.
 * It renders nothing: no decoder runs here.
 */
public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        playbackState = STATE_READY;
        notifyState();
    }

    public void setRepeatMode(int repeatMode) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }

    public void seekTo(int windowIndex, long positionMs) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onSeekProcessed();
        }
    }

    public void stop() {
        playbackState = STATE_IDLE;
        notifyState();
    }

    public void release() {
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void notifyState() {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
