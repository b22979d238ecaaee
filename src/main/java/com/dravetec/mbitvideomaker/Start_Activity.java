/*
 * Wires the home screen's three buttons to the create-video, MusicBit and My Creation screens.
 * Each tap starts its screen on top of this one, which is not finished, so back returns here.
 */
package com.dravetec.mbitvideomaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dravetec.mbitvideomaker.activity.CreateMusicBitVideoActivity;
import com.dravetec.mbitvideomaker.activity.CreateVideoActivity;
import com.dravetec.mbitvideomaker.activity.MyCreationActivity;

/**
 * The home: one button for each part of the app. Splash_screen ends here on every path.
 */
public class Start_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        open(R.id.btn_create_video, CreateVideoActivity.class);
        open(R.id.btn_musicbit, CreateMusicBitVideoActivity.class);
        open(R.id.btn_my_creation, MyCreationActivity.class);
    }

    /**
     * Binds one button to one screen. The button must exist in activity_start, because the result
     * of findViewById is used without a null check.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Start_Activity.this, screen));
            }
        });
    }
}
