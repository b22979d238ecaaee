/*
 * Gives subclasses an AccountProvider created in onCreate, plus three routes. A saved video opens
 * in the saved-video player, a saved file opens in the share screen, and an effect opens in the
 * editor once its assets are on disk. Effect assets are fetched on a plain background thread that
 * unzips into a .part folder and then renames it. Both the success and the failure are posted back
 * to the main thread.
 */
package com.dravetec.mbitvideomaker.utils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravetec.mbitvideomaker.activity.EditVideoActivity;
import com.dravetec.mbitvideomaker.activity.MusicBitSavedVideoActivity;
import com.dravetec.mbitvideomaker.activity.MusicBitShareVideoActivity;
import com.dravetec.mbitvideomaker.activity.SavedVideoActivity;
import com.dravetec.mbitvideomaker.modalclass.EffectClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.parceler.Parcels;

/**
 * The base of the screens that open effects and videos.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * This is null until onCreate runs.
     */
    public AccountProvider accountProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountProvider = new AccountProvider(this);
    }

    /**
     * With an effect: downloads its asset zip (once) and unpacks it into the data folder, under
     * the zip's name, then opens the editor. Without one: plays the saved video at path.
     */
    public void checkAndOpenVideoPlayerActivity(final EffectClass effect, String path) {
        if (effect == null) {
            Intent intent = new Intent(this, MusicBitSavedVideoActivity.class);
            intent.putExtra("videopath", path);
            // Started for a result under the request code DELETED_VIDEO, so the calling screen
            // gets the outcome in onActivityResult.
            startActivityForResult(intent, SavedVideoActivity.DELETED_VIDEO);
            return;
        }
        // The folder is named from the asset address through getFileNameFromPath. If the folder
        // already exists, the assets count as downloaded and nothing is fetched.
        final File folder = new File(Utils.getDataDirectoryPath(this) + Utils.getFileNameFromPath(effect.getAsset_name()));
        if (folder.isDirectory()) {
            openEditVideoActivity(effect);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unzipping into a side folder first means a failed or cut-off download never
                // leaves behind a folder that the isDirectory check would take as complete.
                File partial = new File(folder.getPath() + ".part");
                try {
                    unzip(new URL(effect.getAsset_name()).openStream(), partial);
                    // renameTo returns false instead of throwing, so the failure is turned into an
                    // exception to reach the toast.
                    if (!partial.renameTo(folder)) {
                        throw new java.io.IOException("cannot move " + partial);
                    }
                    // Both outcomes go through runOnUiThread, so the editor and the toast are
                    // started on the main thread and not on this worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openEditVideoActivity(effect);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BaseActivity.this, "Download failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The effect is ignored; this always opens the share screen on path.
     */
    public void checkAndOpenSavedVideoActivity(EffectClass effect, String path) {
        Intent intent = new Intent(this, MusicBitShareVideoActivity.class);
        intent.putExtra("filepath", path);
        startActivity(intent);
    }

    private void openEditVideoActivity(EffectClass effect) {
        Intent intent = new Intent(this, EditVideoActivity.class);
        intent.putExtra(StringUtils.EFFECT, Parcels.wrap(effect));
        startActivity(intent);
    }

    private static void unzip(InputStream stream, File folder) throws java.io.IOException {
        folder.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(stream)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Only the entry's last name part is kept, so every file lands directly in folder.
                // Files with the same name in different zip folders end up as one file, and the
                // later one overwrites the earlier.
                File file = new File(folder, new File(entry.getName()).getName());
                if (entry.isDirectory()) {
                    continue;
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Reads until the current entry ends, because the zip stream returns -1 at the
                    // end of each entry.
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
