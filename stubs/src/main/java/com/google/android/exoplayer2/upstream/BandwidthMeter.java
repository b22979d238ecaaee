// Stand-in for ExoPlayer 2 (not served by any registry here): only the members this app calls.
package com.google.android.exoplayer2.upstream;

/** Estimates the bandwidth. */
public interface BandwidthMeter {
    long getBitrateEstimate();
}
