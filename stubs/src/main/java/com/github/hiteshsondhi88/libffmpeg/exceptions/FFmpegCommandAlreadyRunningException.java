// Stand-in for FFmpegAndroid (its Android binary and JNI cannot run here): only the members this app calls.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/** A command was given while another one is still running. */
public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
