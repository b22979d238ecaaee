// Stand-in for ExoPlayer 2 (not served by any registry here): only the members this app calls.
package com.google.android.exoplayer2;

/** The structure of the media being played. */
public abstract class Timeline {
}
