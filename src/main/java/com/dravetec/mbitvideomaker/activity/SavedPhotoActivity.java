/*
 * Lists the images saved in the "Musical Bit - Photo" folder on external storage in a grid, newest
 * first, and opens PhotoShareActivity with the tapped file's absolute path. onCreate adds a banner
 * ad chosen by Splash_screen.adtype, makes sure the folder exists, then calls RefreshLoad, which
 * rebuilds the static path and name arrays and a fresh adapter. The listing lives in static
 * fields, so RefreshLoad needs onCreate to have set activity, destination and the views before it
 * runs; onDestroy clears the view references again.
 */
package com.dravetec.mbitvideomaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.Splash_screen;
import com.dravetec.mbitvideomaker.adapter.PhotoSavedAdapter;
import com.dravetec.mbitvideomaker.custom.CustomTextView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class SavedPhotoActivity extends Activity {
	public static String[] FilePath = null;
	private static String[] FileName = null;

	static SavedPhotoActivity activity;
	RelativeLayout btn_back;
	static PhotoSavedAdapter creationAdapter;
	static GridView grid_image;
	static CustomTextView txtnodatafound;
	static File destination;
	private static File[] Filelist;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savedphoto_activity);

		// Exactly "facebook" gets a fixed 50dp banner and "admob" an adaptive one; any other value
		// shows no ad.
		if (Splash_screen.adtype.equals("facebook")) {
			AdView adView = new AdView(SavedPhotoActivity.this, Splash_screen.fbanner, AdSize.BANNER_HEIGHT_50);
			RelativeLayout adMobView = findViewById(R.id.adMobView);
			adMobView.addView(adView);
			adView.loadAd();
		} else if (Splash_screen.adtype.equals("admob")) {
			RelativeLayout adMobView = findViewById(R.id.adMobView);
			com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(SavedPhotoActivity.this);
			adView.setAdUnitId(Splash_screen.gbanner);
			adMobView.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			float density = outMetrics.density;
			// The adaptive banner wants its width in dp, so the pixel width is divided by density,
			// e.g. 1080 px at density 3.0 gives 360 dp.
			int adWidth = (int) (outMetrics.widthPixels / density);
			adView.setAdSize(com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth));
			adView.loadAd(adRequest);
		}
		activity = this;
		txtnodatafound = findViewById(R.id.txtnodatafound);
		grid_image = findViewById(R.id.gridview);

		// destination is only set when storage is mounted; otherwise it stays null and RefreshLoad
		// falls through to the empty state.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "Error ! No SDCARD Found !", Toast.LENGTH_LONG)
					.show();
		} else {

			String path = Environment.getExternalStorageDirectory().toString();
			File imagesFolder = new File(path
					+ "/Musical Bit - Photo/");
			destination = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/Musical Bit - Photo/");
			// mkdirs creates the folder if absent and its result is ignored; RefreshLoad's
			// isDirectory check copes if it failed.
			destination.mkdirs();

		}
		RefreshLoad();

		grid_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				// The grid position indexes FilePath directly, which works because the adapter was
				// built from the same array in the same order.
				String finalURI = FilePath[i];

				Intent intent = new Intent(SavedPhotoActivity.this,
						PhotoShareActivity.class);
				intent.putExtra("FinalURI", finalURI);

				startActivity(intent);
			}
		});
		btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets go of this screen and its views, which the static fields would otherwise keep.
		activity = null;
		creationAdapter = null;
		grid_image = null;
		txtnodatafound = null;
	}

	@Override
	public void onBackPressed() {
		// Back always returns to MyCreationActivity and finishes this screen rather than popping
		// the stack.
		startActivity(new Intent(this,MyCreationActivity.class));
		finish();
	}

	public static void RefreshLoad() {

		// Resetting first keeps an old listing from surviving, and the empty array lets the length
		// check below run when the folder is missing.
		FilePath = null;
		FileName = null;
		Filelist = new File[0];

		// destination stays null when external storage was not mounted.
		if (destination != null && destination.isDirectory()) {

			Filelist = destination.listFiles();
			// The listing is null when the folder cannot be read.
			if (Filelist == null) {
				Filelist = new File[0];
			}

			// Newest files first
			Arrays.sort(Filelist, new Comparator() {
				// Sorts by lastModified descending: a file at 2000 ms against one at 1000 ms
				// returns -1, so the newer one comes first.
				public int compare(Object o1, Object o2) {

					if ((((File) o1).lastModified() > ((File) o2)
							.lastModified())) {
						return -1;
					} else if ((((File) o1).lastModified() < ((File) o2)
							.lastModified())) {
						return +1;
					} else {
						return 0;
					}
				}

			});

			// Both arrays are parallel to Filelist, so index i names the same file in each.
			FilePath = new String[Filelist.length];
			FileName = new String[Filelist.length];
			for (int i = 0; i < Filelist.length; i++) {
				FilePath[i] = Filelist[i].getAbsolutePath();
				FileName[i] = Filelist[i].getName();
			}

		}

		creationAdapter = new PhotoSavedAdapter(activity, FilePath, FileName);
		grid_image.setAdapter(creationAdapter);
		// The empty-state text is shown only when no files were listed.
		if (Filelist.length > 0) {

		} else {
			txtnodatafound.setVisibility(View.VISIBLE);
		}
	}

}
