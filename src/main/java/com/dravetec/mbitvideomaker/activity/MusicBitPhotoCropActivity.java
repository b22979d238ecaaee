/*
 * Displays the bitmap held in the shared static galleryImag. On Done, it crops the image and
 * writes a PNG named crop_ plus the current millis into the working folder set by
 * CreateMusicBitVideoActivity. The result carries the file path under crop_image and echoes the
 * incoming position extra, so the caller knows which slot to fill. Any failure, from reading the
 * template JSON to writing the file, shows a toast and leaves the screen open.
 */
package com.dravetec.mbitvideomaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.utils.TextFileUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the picked image (MusicBitVideoPlayActivity.galleryImag); Done crops it, centred, to the
 * template clip's aspect, saves it in the working folder and returns its path and slot.
 */
public class MusicBitPhotoCropActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musicbitphotocrop_activity);
        ((ImageView) findViewById(R.id.iv_crop_image)).setImageBitmap(MusicBitVideoPlayActivity.galleryImag);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = new File(CreateMusicBitVideoActivity.full_folder_path + "crop_" + System.currentTimeMillis() + ".png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // The quality of 100 has no effect for PNG, which is lossless.
                        crop(MusicBitVideoPlayActivity.galleryImag).compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    Intent result = new Intent();
                    result.putExtra("crop_image", file.getPath());
                    // Defaults to slot 0 when the caller sent no position.
                    result.putExtra("position", getIntent().getIntExtra("position", 0));
                    setResult(RESULT_OK, result);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(MusicBitPhotoCropActivity.this, "Cannot crop the image", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private Bitmap crop(Bitmap image) throws Exception {
        JSONObject template = new JSONObject(TextFileUtils.readTextFile(CreateMusicBitVideoActivity.full_folder_path + "system_log.json"));
        // For example, a 540x960 template gives an aspect of 0.5625.
        float aspect = (float) template.getInt("width") / template.getInt("height");
        int width = image.getWidth();
        // The image's full width is tried first. For a 1080x1080 image at aspect 0.5625, the
        // height would be 1920, which is taller than the image. The branch below then keeps height
        // 1080 and sets the width to round(607.5) = 608.
        int height = Math.round(width / aspect);
        if (height > image.getHeight()) {
            height = image.getHeight();
            width = Math.round(height * aspect);
        }
        // The offsets centre the window: (1080-608)/2 = 236 across and 0 down.
        return Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
    }
}
