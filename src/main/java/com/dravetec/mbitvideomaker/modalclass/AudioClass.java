/*
 * Value holder for one audio track, carrying its name, file path, duration, cover image Uri and
 * album name. The @Parcel annotation lets Parceler generate a Parcelable wrapper, so instances can
 * travel through Bundles or Intents.
 */
package com.dravetec.mbitvideomaker.modalclass;

import android.net.Uri;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

@Parcel
public class AudioClass {
    public String audioName;
    public String audioPath;
    public int duration;
    public Uri image;
    public String albumName;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setImage(Uri image) {
        this.image = image;
    }

    public String getAlbumName() {
        return albumName;
    }

    /**
     * Parceler rebuilds instances through this constructor, so its parameter names must keep
     * matching the field names.
     */
    @ParcelConstructor
    public AudioClass(String audioName, String audioPath, int duration, Uri image, String albumName) {
        this.audioName = audioName;
        this.audioPath = audioPath;
        this.duration = duration;
        this.image = image;
        this.albumName = albumName;
    }

    public String getAudioName() {
        return audioName;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public int getDuration() {
        return duration;
    }

    public Uri getImage() {
        return image;
    }

}
