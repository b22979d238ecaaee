// Stand-in for FFmpegAndroid (its Android binary and JNI cannot run here): only the members this app calls.
package com.github.hiteshsondhi88.libffmpeg;

/** Told of a command's start, each output line, its outcome and its end, on the main thread. */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
