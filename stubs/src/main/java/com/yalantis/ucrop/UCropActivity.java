// Stand-in for uCrop (not served by any registry here): the crop screen.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the source image to the requested aspect ratio, centred, writes it as PNG to the
 * destination path and finishes with RESULT_OK and the output URI (RESULT_CANCELED on failure).
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri source = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float aspectX = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1);
        float aspectY = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1);
        try (InputStream in = getContentResolver().openInputStream(source);
             FileOutputStream out = new FileOutputStream(destination.getPath())) {
            Bitmap image = BitmapFactory.decodeStream(in);
            int width = image.getWidth();
            int height = Math.round(width * aspectY / aspectX);
            if (height > image.getHeight()) {
                height = image.getHeight();
                width = Math.round(height * aspectX / aspectY);
            }
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
