// Stand-in for ExoPlayer 2 (not served by any registry here): only the members this app calls.
package com.google.android.exoplayer2;

/** Playback speed and pitch. */
public class PlaybackParameters {
    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
