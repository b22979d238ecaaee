/*
 * Builds an ffmpeg command from the template folder, the size in its system_log.json and the
 * picked photos. It runs the command while a modal dialog shows the percent done, and on success
 * passes the output file to the share screen. Empty photo slots are skipped, so the filled photos
 * share the total time equally. command() runs before ffmpeg starts and sets seconds and
 * outputPath, which the handler reads later.
 */
package com.dravetec.mbitvideomaker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.utils.TextFileUtils;
import com.dravetec.mbitvideomaker.utils.Utils;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Renders the MusicBit video: the filled slots of MusicBitVideoPlayActivity.photo_list, each for an
 * equal part of Utils.time seconds, over the template's background_video.mp4, into the app's
 * video folder; then opens the share screen on it.
 */
public class MusicBitPhotoEditActivity extends AppCompatActivity {
    Dialog processDialog;
    TextView txt_progess;
    String outputPath;
    /**
     * The total length in seconds, set by command(). Progress updates are skipped while it is 0.
     */
    int seconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processDialog = new Dialog(this);
        processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        processDialog.setContentView(R.layout.dialog_creating_video);
        // Not cancelable, so the user cannot dismiss the dialog while ffmpeg writes the file.
        processDialog.setCancelable(false);
        txt_progess = processDialog.findViewById(R.id.txt_progess);
        ((TextView) processDialog.findViewById(R.id.txt_msg)).setText("Creating Your MusicBit Video");
        processDialog.show();
        try {
            FFmpeg.getInstance(this).execute(command(), new ExecuteBinaryResponseHandler() {
                @Override
                public void onProgress(String message) {
                    // Takes the value after time= from an ffmpeg progress line, such as
                    // time=00:00:07.50.
                    String time = new Scanner(message).findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
                    if (time != null && seconds > 0) {
                        String[] parts = time.split(":");
                        // For 00:00:07.50 this gives 7.5 seconds. With seconds at 15 the label
                        // shows 50, and it never goes above 100.
                        float done = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Float.parseFloat(parts[2]);
                        txt_progess.setText(Integer.toString((int) Math.min(100, done * 100 / seconds)));
                    }
                }

                @Override
                public void onSuccess(String message) {
                    processDialog.dismiss();
                    Intent intent = new Intent(MusicBitPhotoEditActivity.this, MusicBitShareVideoActivity.class);
                    intent.putExtra("filepath", outputPath);
                    startActivity(intent);
                    // Finishing here means back from the share screen does not return to this
                    // render screen.
                    finish();
                }

                @Override
                public void onFailure(String message) {
                    Log.e("MusicBitPhotoEdit", message);
                    processDialog.dismiss();
                    Toast.makeText(MusicBitPhotoEditActivity.this, "Video could not be created", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        } catch (Exception e) {
            // If building or starting the command throws, for example on bad JSON or a non-numeric
            // time, the screen closes with only a log entry.
            Log.e("MusicBitPhotoEdit", Log.getStackTraceString(e));
            processDialog.dismiss();
            finish();
        }
    }

    String[] command() throws Exception {
        String folder = CreateMusicBitVideoActivity.full_folder_path;
        JSONObject template = new JSONObject(TextFileUtils.readTextFile(folder + "system_log.json"));
        // Throws NumberFormatException when Utils.time is not a whole number; onCreate catches it.
        seconds = Integer.parseInt(Utils.time);
        List<String> photos = new ArrayList<>();
        for (String photo : MusicBitVideoPlayActivity.photo_list) {
            // An empty string marks a slot with no image, so only filled slots become ffmpeg
            // inputs.
            if (!photo.isEmpty()) {
                photos.add(photo);
            }
        }
        List<String> command = new ArrayList<>();
        command.add("-i");
        command.add(folder + "background_video.mp4");
        StringBuilder graph = new StringBuilder();
        // Each overlay is drawn over the previous output, starting from the background video,
        // which is input 0.
        String last = "0:v";
        for (int i = 1; i <= photos.size(); i++) {
            // Each photo loops as a still for the full length, so the overlay always has a frame;
            // the enable expression limits when the photo is visible.
            command.add("-loop");
            command.add("1");
            command.add("-t");
            command.add(String.valueOf(seconds));
            command.add("-i");
            command.add(photos.get(i - 1));
            // With 15 seconds and 3 photos, the windows are 0-5, 5-10 and 10-15.
            float from = (float) seconds * (i - 1) / photos.size();
            float to = (float) seconds * i / photos.size();
            // Photo i is scaled to the template size and laid over [last] at the top-left, giving
            // [vi]. Chains are joined by ';' except after the last one. Locale.US keeps the
            // decimal separator a dot, which ffmpeg requires.
            graph.append(String.format(Locale.US, "[%d:v]scale=%d:%d,setsar=1[p%d];[%s][p%d]overlay=0:0:enable='between(t,%.2f,%.2f)'[v%d]%s",
                    i, template.getInt("width"), template.getInt("height"), i, last, i, from, to, i, i < photos.size() ? ";" : ""));
            last = "v" + i;
        }
        // A second-resolution timestamp in the name keeps each render from overwriting an earlier
        // one.
        outputPath = Utils.getExternalDirectoryPath(this) + "musicbit" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        // The output maps the last chain's label and is cut to seconds. It is encoded with libx264
        // using the ultrafast preset and yuv420p pixels.
        String[] tail = {"-filter_complex", graph.toString(), "-map", "[" + last + "]", "-t", String.valueOf(seconds),
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-preset:v", "ultrafast", outputPath};
        for (String part : tail) {
            command.add(part);
        }
        return command.toArray(new String[0]);
    }
}
