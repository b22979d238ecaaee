package com.dravetec.mbitvideomaker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The home: one button for each part of the app. Splash_screen ends here on every path.
 */
public class Start_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
    }
}
