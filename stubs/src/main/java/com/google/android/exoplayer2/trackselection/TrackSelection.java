// Stand-in for ExoPlayer 2 (not served by any registry here): only the members this app calls.
package com.google.android.exoplayer2.trackselection;

/** A selection of tracks. */
public interface TrackSelection {
    interface Factory {
    }
}
