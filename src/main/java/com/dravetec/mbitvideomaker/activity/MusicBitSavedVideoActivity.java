/*
 * Plays one saved video, named by the "videopath" intent extra, full screen with a seek bar and a
 * play/pause toggle, and offers buttons that send the file to other apps. onCreate loads a banner
 * ad picked by Splash_screen.adtype, binds the views, builds the wake lock and wires the VideoView
 * listeners. It also removes the notification with id 1001 and deletes the directory read from the
 * "path" preference. While the video plays, the shared handler reruns seekrunnable every 50 ms to
 * move the seek bar. Pausing, the play/pause click and the error listener stop that loop, and
 * preparing, the click and completion start it again.
 */
package com.dravetec.mbitvideomaker.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.Splash_screen;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MusicBitSavedVideoActivity extends Activity {
	DisplayMetrics metrics;
	int height, width;
	File videoFile;
	ImageView iv_whatsapp, iv_facebook, iv_instagram, iv_more, play_pause;
	RelativeLayout mainrel;
	VideoView videoView;
	SeekBar seekVideo;
	String videoPath;
	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	/**
	 * Length of the video in milliseconds, used as the seek bar maximum so that progress values
	 * are playback positions in milliseconds.
	 */
	int duration = 0;
	/**
	 * Created with the activity, so posted runnables run on the UI thread and may touch the views.
	 */
	Handler handler = new Handler();
	boolean isPause = false;
	/**
	 * Set to false by the error listener and back to true after preparing or restarting.
	 */
	boolean isVgood = true;

	@Override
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

	/**
	 * Reposts itself only while the video is playing, so the loop ends at the first tick after
	 * playback stops and must be posted again to resume.
	 */
	Runnable seekrunnable = new Runnable() {

		public void run() {

			if (videoView != null && videoView.isPlaying()) {
				int mVideoCurrentPosition = videoView.getCurrentPosition();

				seekVideo.setProgress(mVideoCurrentPosition);
				try {
					String time = "" + formatTimeUnit(mVideoCurrentPosition);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				handler.postDelayed(seekrunnable, 50);
			}
		}
	};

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
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// With any other adtype value no banner is added.
		if (Splash_screen.adtype.equals("facebook")) {

			AdView adView = new AdView(this, Splash_screen.fbanner,
					AdSize.BANNER_HEIGHT_50);

			// Find the Ad Container
			RelativeLayout adContainer = findViewById(R.id.adMobView);

			// Add the ad view to your activity layout
			adContainer.addView(adView);

			// Request an ad
			adView.loadAd();
		} else if (Splash_screen.adtype.equals("admob")) {
			RelativeLayout adContainer = findViewById(R.id.adMobView);
			com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(
					this);
			mAdView.setAdUnitId(Splash_screen.gbanner);
			adContainer.addView(mAdView);

			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("YOUR_TEST_DEVICE_ID").build();

			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			float widthPixels = outMetrics.widthPixels;
			float density = outMetrics.density;

			// The adaptive banner needs its width in dp, for example 1080 px / 2.75 density =
			// 392.7, truncated to 392.
			int adWidth = (int) (widthPixels / density);

			mAdView.setAdSize(com.google.android.gms.ads.AdSize
					.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
							adWidth));
			mAdView.loadAd(adRequest);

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

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here because onResume acquires it, and onResume always runs after onCreate.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"DoNjfdhotDimScreen");
		videoPath = null;
		videoPath = getIntent().getStringExtra("videopath");
		cancelNotification();
		// If the extra is missing, videoPath is null and new File throws NullPointerException.
		videoFile = new File(videoPath);
		initVideoView();
		// Without a "path" key the given default string comes back. Whatever is read loses its
		// last character, and then the directory is deleted along with everything in it.
		String stringpath = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("path",
				"defaultStringIfNothingFound");
		if (stringpath != null) {
			File dir = new File(removeLastChar(stringpath));
			if (dir.exists()) {
				deleteRecursive(dir);
			}
		}
		// Touching the video area shows or hides the play/pause button, and returning true
		// consumes the event.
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
		seekVideo
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Only user drags seek the video, so the setProgress calls from
						// seekrunnable do not feed back into seekTo.
						if (fromUser) {

							// progress is already in milliseconds because the maximum was set to
							// the duration.
							videoView.seekTo(progress);
							try {
								String time = ""
										+ formatTimeUnit(progress);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				});

		play_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (videoView != null) {
					if (videoView.isPlaying()) {

						videoView.pause();
						play_pause.setImageResource(R.drawable.ic_video_play);
						handler.removeCallbacks(seekrunnable);

					} else {
						videoView.start();
						play_pause.setImageResource(R.drawable.ic_video_pause);
						// Restarts the seek bar polling that the pause branch removed.
						handler.postDelayed(seekrunnable, 50);

					}
				}
			}
		});

		iv_facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				File file = new File(videoPath);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("video/mp4");
				shareIntent.setPackage("com.facebook.katana");
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(file + "")));
				startActivity(Intent.createChooser(shareIntent,
						"Share Magical Video With"));
			}
		});

		iv_whatsapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				File file = new File(videoPath);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("video/mp4");
				shareIntent.setPackage("com.whatsapp");
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(file + "")));
				startActivity(Intent.createChooser(shareIntent,
						"Share Magical Video With"));
			}
		});

		iv_instagram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				File file = new File(videoPath);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("video/mp4");
				shareIntent.setPackage("com.instagram.android");
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(file + "")));
				startActivity(Intent.createChooser(shareIntent,
						"Share Magical Video With"));
			}
		});
		// No package is set, so any app that accepts video/mp4 can be picked.
		iv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				File file = new File(videoPath);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("video/mp4");
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(file + "")));
				startActivity(Intent.createChooser(shareIntent,
						"Share Magical Video With"));
			}
		});
	}

	public void cancelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(ns);
		// Cancelling an id that is not showing has no effect.
		mNotificationManager.cancel(1001);
	}

	public void initVideoView() {
		// Preparation runs asynchronously, and the prepared listener starts playback once the
		// media is ready.
		videoView.setVideoPath(videoPath);
		videoView.setLayoutParams(new RelativeLayout.LayoutParams(width,
				height));
		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Keeps whatever position the view reports before starting, which is 0 on
						// a first load.
						videoView.seekTo(videoView.getCurrentPosition());

						play_pause
								.setImageResource(R.drawable.ic_video_pause);
						videoView.start();
						// Progress is reset before the maximum is set, so the bar starts at the
						// beginning of the new range.
						seekVideo.setProgress(0);
						duration = mp.getDuration();

						seekVideo.setMax(duration);
						try {
							String time = ""
									+ formatTimeUnit(duration);
						} catch (Exception e) {
							e.printStackTrace();
						}

						isVgood = true;
						handler.postDelayed(seekrunnable, 50);
					}
				});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isVgood = false;
				Toast.makeText(getApplicationContext(),
						"Video Player Supporting issue.",
						Toast.LENGTH_LONG).show();
				try {
					handler.removeCallbacks(seekrunnable);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Returning true marks the error as handled, so VideoView does not also call the
				// completion listener.
				return true;
			}
		});

		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					// Restarts playback from the beginning, so the video loops, and resets the bar
					// and the polling exactly as onPrepared does.
					public void onCompletion(MediaPlayer mp) {

						play_pause
								.setImageResource(R.drawable.ic_video_pause);
						videoView.start();
						seekVideo.setProgress(0);
						duration = mp.getDuration();

						seekVideo.setMax(duration);
						try {
							String time = ""
									+ formatTimeUnit(duration);
						} catch (Exception e) {
							e.printStackTrace();
						}

						isVgood = true;
						handler.postDelayed(seekrunnable, 50);
					}
				});
	}

	/**
	 * Minutes are not capped at 60. For example, 125000 ms gives 2 minutes and 125 - 120 = 5
	 * seconds, so "02:05", and 3700000 ms gives "61:40".
	 */
	public static String formatTimeUnit(long millis) throws ParseException {

		return String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(millis)));
	}

	/**
	 * An empty string throws StringIndexOutOfBoundsException, because substring is called with an
	 * end of -1.
	 */
	private static String removeLastChar(String str) {
		return str.substring(0, str.length() - 1);
	}

	@Override
	public void onBackPressed() {
		// Back opens SavedVideoActivity and finishes this screen, rather than returning to the
		// previous activity.
		Intent myIntentValue = new Intent(this, SavedVideoActivity.class);
		startActivity(myIntentValue);
		finish();
	}

	/**
	 * Children are deleted first because File.delete does not remove a directory that still has
	 * entries.
	 */
	public void deleteRecursive(File file) {
		if (file.isDirectory())
			for (File child : file.listFiles())
				deleteRecursive(child);

		file.delete();
	}
}
