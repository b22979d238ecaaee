// Stand-in for ExoPlayer 2 (not served by any registry here): only the members this app calls.
package com.google.android.exoplayer2;

/** Playback speed and pitch; only the listener's signature names it. */
public class PlaybackParameters {
}
