package com.dravetec.mbitvideomaker.modalclass;

import org.parceler.Parcel;

/**
 * One effect of the video-status server: its thumbnail, preview video and asset zip addresses,
 * the video width (540 portrait, 960 landscape) and its duration in seconds.
 */
@Parcel
public class EffectClass {
    String name;
    String image_url;
    String video_url;
    String asset_name;
    int width;
    int duration;

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getAsset_name() {
        return asset_name;
    }

    public int getWidth() {
        return width;
    }

    public int getDuration() {
        return duration;
    }
}
