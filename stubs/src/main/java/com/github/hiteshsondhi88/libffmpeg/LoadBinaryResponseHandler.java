// Stand-in for FFmpegAndroid (its Android binary and JNI cannot run here): only the members this app calls.
package com.github.hiteshsondhi88.libffmpeg;

/** Told whether the ffmpeg program can be run. */
public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
