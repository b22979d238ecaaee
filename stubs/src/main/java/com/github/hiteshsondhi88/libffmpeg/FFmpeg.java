// Stand-in for FFmpegAndroid (its Android binary and JNI cannot run here): only the members this app calls.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hands each command to the machine's ffmpeg (system property "ffmpeg.path", "ffmpeg" on the PATH
 * by default). One command runs at a time; its handler hears onStart, onProgress for every output
 * line (split on \r and \n), onSuccess or onFailure by exit code, then onFinish, all on the main
 * thread.
 */
public class FFmpeg {
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Process running;

    private FFmpeg() {
    }

    /**
     * The context is ignored here, whereas the library uses it to find where its bundled binary is
     * kept.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static String program() {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }

    /** Succeeds when the ffmpeg program runs. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        try {
            // Unlike the library, which installs the ffmpeg binary bundled for the device's CPU
            // and fails where no build fits that CPU, this stub only checks that the host's ffmpeg
            // runs with -version and exits with code zero.
            Process process = new ProcessBuilder(program(), "-version").redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new FFmpegNotSupportedException("ffmpeg -version failed");
            }
            handler.onSuccess();
        } catch (FFmpegNotSupportedException e) {
            handler.onFailure();
            throw e;
        } catch (Exception e) {
            handler.onFailure();
            throw new FFmpegNotSupportedException(String.valueOf(e));
        }
    }

    public synchronized void execute(String[] command, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running != null) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        List<String> line = new ArrayList<>();
        line.add(program());
        line.addAll(Arrays.asList(command));
        final Process process;
        try {
            process = new ProcessBuilder(line).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        } catch (Exception e) {
            post(handler::onStart);
            post(() -> handler.onFailure(String.valueOf(e)));
            post(handler::onFinish);
            return;
        }
        running = process;
        post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            StringBuilder current = new StringBuilder();
            int exit;
            try (InputStream in = process.getInputStream()) {
                int c;
                while ((c = in.read()) != -1) {
                    if (c == '\r' || c == '\n') {
                        if (current.length() > 0) {
                            final String message = current.toString();
                            output.append(message).append('\n');
                            post(() -> handler.onProgress(message));
                            current.setLength(0);
                        }
                    } else {
                        current.append((char) c);
                    }
                }
                exit = process.waitFor();
            } catch (Exception e) {
                output.append(e);
                exit = -1;
            }
            final boolean success = exit == 0;
            final String result = output.toString();
            running = null;
            post(() -> {
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }, "ffmpeg").start();
    }

    /** Ends the running command, if any. */
    public boolean killRunningProcesses() {
        Process process = running;
        if (process != null) {
            process.destroy();
            return true;
        }
        return false;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
