package com.dravetec.mbitvideomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lists the MusicBit templates shipped in assets/templates (each a background_video.mp4 and a
 * system_log.json); a tap copies the chosen one to a working folder and opens its preview.
 */
public class CreateMusicBitVideoActivity extends AppCompatActivity {
    /**
     * The working folder of the chosen template, with a trailing "/".
     */
    public static String full_folder_path;
    String[] templates = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        try {
            // Some hosts list the files below the folder rather than its children: keep the first
            // part of each entry, once.
            Set<String> names = new LinkedHashSet<>();
            for (String entry : getAssets().list("templates")) {
                names.add(entry.split("/")[0]);
            }
            templates = names.toArray(new String[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, templates));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    openTemplate(position);
                } catch (IOException e) {
                    Toast.makeText(CreateMusicBitVideoActivity.this, "Cannot prepare the template", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Copies the template to a fresh working folder, which the screens that follow delete through
     * the "path" preference.
     */
    void openTemplate(int position) throws IOException {
        File folder = new File(getFilesDir(), "template/" + templates[position]);
        folder.mkdirs();
        for (String name : getAssets().list("templates/" + templates[position])) {
            try (InputStream in = getAssets().open("templates/" + templates[position] + "/" + name);
                 OutputStream out = new FileOutputStream(new File(folder, name))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("path", folder.getPath() + "/").apply();
        full_folder_path = folder.getPath() + "/";
        Intent intent = new Intent(this, MusicBitVideoPlayActivity.class);
        intent.putExtra("position1", position);
        intent.putExtra("folder_path1", folder.getPath());
        intent.putExtra("videothumbpath", full_folder_path + "background_video.mp4");
        startActivity(intent);
    }
}
