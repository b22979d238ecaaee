/*
 * Routes the two buttons of activity_my_creation to the saved-videos and saved-photos screens.
 * Both are started on top of this one, so back returns here.
 */
package com.dravetec.mbitvideomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dravetec.mbitvideomaker.R;

/**
 * My Creation: the saved videos and the saved photos.
 */
public class MyCreationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain btn_my_videos and btn_my_photos, since both are looked up
        // without a null check.
        setContentView(R.layout.activity_my_creation);
        findViewById(R.id.btn_my_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyCreationActivity.this, SavedVideoActivity.class));
            }
        });
        findViewById(R.id.btn_my_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyCreationActivity.this, SavedPhotoActivity.class));
            }
        });
    }
}
