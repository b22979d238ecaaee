package com.dravetec.mbitvideomaker.modalclass;

/**
 * The latest release the video-status server knows of.
 */
public class WhatsNewObject {
    int version;
    String version_name;
    String whats_new;

    public int getVersion() {
        return version;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getWhats_new() {
        return whats_new;
    }
}
