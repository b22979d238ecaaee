// Stand-in for FFmpegAndroid (its Android binary and JNI cannot run here): only the members this app calls.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/** The ffmpeg program can't run here. */
public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
