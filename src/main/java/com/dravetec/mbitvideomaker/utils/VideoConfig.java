package com.dravetec.mbitvideomaker.utils;

/**
 * A template's render settings, kept exactly as given: the first value is the video's address,
 * the sixth its segment count.
 */
public class VideoConfig {
    private final String[] values;

    public VideoConfig(String... values) {
        this.values = values;
    }

    public String getVideoUri() {
        return values[0];
    }

    public int getSegmentCount() {
        return Integer.parseInt(values[5]);
    }
}
