// Stand-in for ExoPlayer 2 (not served by any registry here): only the members this app calls.
package com.google.android.exoplayer2.source;

/** The track groups of a source. */
public class TrackGroupArray {
}
