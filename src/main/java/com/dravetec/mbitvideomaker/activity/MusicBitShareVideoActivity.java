/*
 * Shows a saved video full screen with a seek bar and a tap-to-show play/pause button, and offers
 * buttons that share the file through ACTION_SEND intents. onCreate loads a banner ad, reads the
 * path from the launching intent, clears a notification, deletes a directory named in default
 * preferences, and wires every listener. Playback state moves between the MediaPlayer callbacks,
 * the seek-bar runnable posted on the shared handler, and onPause, which stops both the video and
 * that runnable. initVideoView must run after videoPath, width and height are set, because it
 * reads all three.
 */
package com.dravetec.mbitvideomaker.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.Splash_screen;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MusicBitShareVideoActivity extends Activity {
    String videoPath;
    ImageView iv_facebook, iv_more, iv_instagram, iv_whatsapp;
    File videoFile;
    /**
     * Clip length in milliseconds from the player; it is also the seek bar's max, so bar progress
     * and player position share one unit.
     */
    int duration = 0;
    VideoView videoView;
    SeekBar seekVideo;
    RelativeLayout mainrel;
    ImageView play_pause;
    /**
     * Shared by the play/pause listener, the player callbacks and onPause, so removeCallbacks in
     * one place cancels a post made in another.
     */
    Handler handler = new Handler();
    DisplayMetrics metrics;
    int height;
    int width;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    boolean isPause = false;
    /**
     * Set false by the error callback and back to true by the prepared and completion callbacks.
     */
    boolean isVgood = true;

    /**
     * Pausing the video here also removes the pending seek-bar runnable, so no tick runs while the
     * activity is in the background.
     */
    public void onPause() {
        isPause = true;
        if (videoView.isPlaying()) {
            videoView.pause();
            play_pause.setImageResource(R.drawable.ic_video_play);
            handler.removeCallbacks(seekrunnable);
        }
        // Each resume takes the wake lock once more, so each pause gives it back.
        wakeLock.release();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        isPause = false;
        wakeLock.acquire();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.musicbitsavedvideo_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The ad network is picked by Splash_screen.adtype; any value other than the two handled
        // ones leaves the ad container empty.
        if (Splash_screen.adtype.equals("facebook")) {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, Splash_screen.fbanner, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            RelativeLayout layout = findViewById(R.id.adMobView);
            layout.addView(adView);
            adView.loadAd();
        } else if (Splash_screen.adtype.equals("admob")) {
            RelativeLayout layout = findViewById(R.id.adMobView);
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
            adView.setAdUnitId(Splash_screen.gbanner);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            // Converts pixels to dp for the adaptive banner, for example 1080 px at density 2.75
            // gives 392.7, truncated to 392.
            int adWidth = (int) (widthPixels / density);
            // Adaptive banner sized to the screen width in dp.
            com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize
                    .getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }

        iv_whatsapp = findViewById(R.id.iv_whatsapp);
        iv_facebook = findViewById(R.id.iv_facebook);
        iv_instagram = findViewById(R.id.iv_instagram);
        iv_more = findViewById(R.id.iv_more);

        videoView = findViewById(R.id.videoView);
        seekVideo = findViewById(R.id.seekVideo);
        mainrel = findViewById(R.id.videorel);
        play_pause = findViewById(R.id.play_pause);

        metrics = getResources().getDisplayMetrics();
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");

        // The launching intent must carry a "filepath" string extra; every share button and the
        // player read this one path.
        videoPath = getIntent().getExtras().getString("filepath");

        cancelNotification();


        videoFile = new File(videoPath);
        initVideoView();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String text = sharedPreferences.getString("path", "defaultStringIfNothingFound");
        if (text != null) {
            // Drops the final character of the stored value before resolving it as a file; the
            // directory and all its contents are deleted only if it exists.
            File dirF = new File(removeLastChar(text));
            if (dirF.exists()) {
                deleteRecursive(dirF);
            }
        }

        // Consumes every touch on the video area and flips the play/pause button between visible
        // and gone.
        mainrel.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (play_pause.getVisibility() == View.VISIBLE) {
                    play_pause.setVisibility(View.GONE);
                } else {
                    play_pause.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        seekVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is in milliseconds because the max is the clip duration, so it can
                    // be passed straight to seekTo; only drags by the user seek, not updates from
                    // the runnable.
                    videoView.seekTo(progress);
                    try {
                        String.valueOf(formatTimeUnit(progress));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        });


        play_pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        play_pause.setImageResource(R.drawable.ic_video_play);
                        handler.removeCallbacks(seekrunnable);
                    } else {
                        videoView.start();
                        play_pause.setImageResource(R.drawable.ic_video_pause);
                        // Restarts the 50 ms progress loop, which stops itself whenever the video
                        // is not playing.
                        handler.postDelayed(seekrunnable, 50);

                    }
                }
            }
        });
        iv_facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                File imageFileToShare = new File(videoPath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                // Setting the package limits the chooser to that single app; the iv_more handler
                // omits it so every app that accepts video/mp4 is offered.
                shareIntent.setPackage("com.facebook.katana");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageFileToShare+"")));
                startActivity(Intent.createChooser(shareIntent, "Share Magical Video With"));

            }
        });
        iv_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File imageFileToShare = new File(videoPath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageFileToShare+"")));
                startActivity(Intent.createChooser(shareIntent, "Share Magical Video With"));

            }
        });
        iv_instagram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                File imageFileToShare = new File(videoPath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                shareIntent.setPackage("com.instagram.android");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageFileToShare+"")));
                startActivity(Intent.createChooser(shareIntent, "Share Magical Video With"));

            }
        });
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File imageFileToShare = new File(videoPath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageFileToShare+"")));
                startActivity(Intent.createChooser(shareIntent, "Share Magical Video With"));


            }
        });


    }

    /**
     * Copies the player position into the seek bar every 50 ms; it reposts itself only while the
     * video is playing, so a pause or an end of playback ends the loop until someone posts it
     * again.
     */
    Runnable seekrunnable = new Runnable() {
        public void run() {
            if (videoView != null && videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                seekVideo.setProgress(currentPosition);
                try {
                    String.valueOf(formatTimeUnit(currentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.postDelayed(seekrunnable, 50);
            }
        }
    };

    /**
     * Cancels the notification with id 1001 through the app context; cancel has no effect when no
     * notification with that id is showing.
     */
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1001);
    }

    /**
     * Sizes the view to the full screen in pixels and registers the three player callbacks;
     * playback starts on its own once the player is prepared.
     */
    public void initVideoView() {
        videoView.setVideoPath(videoPath);
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Seeks to the position the view already reports, then starts playback, resets the
                // bar to 0 and sets its max to the duration before starting the progress loop.
                videoView.seekTo(videoView.getCurrentPosition());
                play_pause.setImageResource(R.drawable.ic_video_pause);
                videoView.start();
                seekVideo.setProgress(0);
                duration = mp.getDuration();
                seekVideo.setMax(duration);
                try {
                    String.valueOf(formatTimeUnit(duration));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isVgood = true;
                handler.postDelayed(seekrunnable, 50);
            }
        });
        // Shows a toast and stops the progress loop; returning true marks the error as handled, so
        // the completion callback is not called for it.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isVgood = false;
                Toast.makeText(getApplicationContext(), "Video Player Supporting issue.", Toast.LENGTH_LONG).show();
                try {
                    handler.removeCallbacks(seekrunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // Loops the clip by starting it again, resetting the bar to 0 and restarting the progress
        // loop; the button keeps the pause icon because playback continues.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                play_pause.setImageResource(R.drawable.ic_video_pause);
                videoView.start();
                seekVideo.setProgress(0);
                duration = mp.getDuration();
                seekVideo.setMax(duration);
                try {
                    String.valueOf(formatTimeUnit(duration));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isVgood = true;
                handler.postDelayed(seekrunnable, 50);
            }
        });
    }

    /**
     * Formats milliseconds as minutes and leftover seconds, for example 125000 gives 2 minutes and
     * 125 − 120 = 5 seconds, so "02:05". Minutes are not wrapped into hours, so 3725000 gives
     * "62:05".
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Requires a non-empty string; substring throws on an empty one because the end index would be
     * -1.
     */
    private static String removeLastChar(String s) {
        return s.substring(0, s.length() - 1);
    }

    /**
     * Back always opens SavedVideoActivity and finishes this screen instead of returning to
     * the previous one.
     */
    public void onBackPressed() {
        this.startActivity(new Intent(this, SavedVideoActivity.class));
        finish();
    }

    /**
     * Depth-first delete: children go before their directory, because File.delete does not remove
     * a directory that still holds entries.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // Recurses into each child, so nested folders are emptied at every level before their
            // parent's delete is reached.
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

}
