package com.dravetec.mbitvideomaker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.Splash_screen;
import com.dravetec.mbitvideomaker.adapter.ImageListAdapter;
import com.dravetec.mbitvideomaker.utils.AdjustBitmap;
import com.dravetec.mbitvideomaker.utils.VideoConfig;
import com.dravetec.mbitvideomaker.utils.TextFileUtils;
import com.dravetec.mbitvideomaker.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the template preview video and one image slot per entry in the folder's "system_log" JSON.
 * Each picked image goes through the crop screen, and export is allowed only after at least one
 * crop has come back.
 */
public class MusicBitVideoPlayActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this activity; onCreate clears it first. An empty string marks a slot
     * with no cropped image yet.
     */
    public static ArrayList<String> photo_list = new ArrayList<String>();
    public ArrayList<String> placeholders;
    /**
     * Set to 1 by a crop result and reset to 0 on create and on export. The export button checks
     * it.
     */
    public static int photo_list1 = 0;
    LinearLayout layout_video, btn_export;
    int position;
    int galleryPosition;
    ImageListAdapter adapter;
    private static final int SELECT_IMAGE = 678;
    private static final int CROP_IMAGE = 456;
    JSONObject json_obj;
    public static Bitmap galleryImag;
    public static String photo_path;
    int screenwidth, screenheight;
    File videoFolder;
    DisplayMetrics metrics;
    public static String folder_path, videothumbpath;
    LinearLayout layout_recyclerview;
    RelativeLayout btn_back;
    VideoView videoview;
    String videoUri = "";
    VideoConfig videoConfig;
    ImageView img_back;

    RecyclerView rcv_images;

    public MusicBitVideoPlayActivity() {
        this.placeholders = new ArrayList<String>();

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.musicbitvideoplay_activity);
        if (Splash_screen.adtype.equals("facebook")) {
            AdView adView = new AdView(this, Splash_screen.fbanner, AdSize.BANNER_HEIGHT_50);
            ((RelativeLayout) findViewById(R.id.adMobView)).addView(adView);
            adView.loadAd();
        } else if (Splash_screen.adtype.equals("admob")) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.adMobView);
            com.google.android.gms.ads.AdView adView2 = new com.google.android.gms.ads.AdView(this);
            adView2.setAdUnitId(Splash_screen.gbanner);
            relativeLayout.addView(adView2);
            AdRequest build = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            adView2.setAdSize(com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (((float) displayMetrics.widthPixels) / displayMetrics.density)));
            adView2.loadAd(build);

        }

        // The static list, crop flag and thumb path would otherwise carry slots, a crop and a
        // video over from an earlier instance.
        photo_list.clear();
        photo_list1 = 0;
        videothumbpath = null;
        // 128 is FLAG_KEEP_SCREEN_ON, so the screen stays on while the preview plays.
        getWindow().addFlags(128);
        layout_video = (LinearLayout) findViewById(R.id.layout_video);
        screenheight = getResources().getDisplayMetrics().heightPixels;
        metrics = getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        metrics = getResources().getDisplayMetrics();
        layout_recyclerview = (LinearLayout) findViewById(R.id.layout_recyclerview);
        btn_back = (RelativeLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.rcv_images = (RecyclerView) findViewById(R.id.rcv_image);
        img_back = (ImageView) findViewById(R.id.img_back);
        btn_export = (LinearLayout) findViewById(R.id.btn_export);
        videoview = (VideoView) findViewById(R.id.videoview);
        this.position = getIntent().getExtras().getInt("position1");
        this.videothumbpath = getIntent().getExtras().getString("videothumbpath");
        this.videoConfig = new VideoConfig("{pythoncomplex}", "{pythonmerge}", "{pythono}", "{pythonz}", "{pythonf}", "0", "0", "0", "0", "0", "0", "0", "0");
        videoUri = videoConfig.getVideoUri();
        Log.e("vvideo", videoUri + "");
        Bundle extras = getIntent().getExtras();
        int i = 0;
        if (extras != null) {
            this.position = extras.getInt("position1");
            folder_path = extras.getString("folder_path1");
            Log.e("folder_path", folder_path + "");
            File file = new File(folder_path);
            this.videoFolder = file;
            if (folder_path != null && file.exists()) {
                // Every file whose name contains "system_log" is parsed. Each match appends its
                // own slots and rebuilds the adapter, so two matches give twice the slots. A parse
                // failure is only logged and leaves the list as it was.
                for (File file2 : this.videoFolder.listFiles()) {
                    if (file2.getName().contains("system_log")) {
                        try {
                            JSONObject jSONObject = new JSONObject(TextFileUtils.readTextFile(file2.getAbsolutePath()));
                            this.json_obj = jSONObject;
                            JSONArray jSONArray = jSONObject.getJSONArray("images");
                            for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                                // One empty slot per "images" entry. A crop result later replaces
                                // a slot by index.
                                photo_list.add("");
                            }
                            ImageListAdapter imageListAdapter = new ImageListAdapter(this, photo_list);
                            this.adapter = imageListAdapter;
                            // 0 is horizontal orientation, not reversed.
                            this.rcv_images.setLayoutManager(new LinearLayoutManager(this, 0, false));
                            this.rcv_images.setAdapter(this.adapter);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }
                while (i < this.videoConfig.getSegmentCount()) {
                    this.placeholders.add("");
                    i++;
                }
            }
        }

        if (videothumbpath != null) {
            videoview.setVideoPath(videothumbpath);
        }
        videoview.start();
        File file3;
        if (CreateMusicBitVideoActivity.full_folder_path == null) {
            file3 = new File(folder_path, "background_video.mp4");
        } else {
            file3 = new File(CreateMusicBitVideoActivity.full_folder_path + "background_video.mp4");
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // From API 23 a content URI under authority "<package>.provider" is used; below that, a
        // plain file URI.
        Uri fromFile = Build.VERSION.SDK_INT >= 23 ? FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file3) : Uri.fromFile(file3);
        Log.d("just_check", fromFile + "");
        mediaMetadataRetriever.setDataSource(getApplicationContext(), fromFile);
        // Key 9 is the duration in milliseconds, returned as text. A missing value makes parseLong
        // throw, which ends onCreate.
        long parseLong = Long.parseLong(mediaMetadataRetriever.extractMetadata(9));
        try {
            mediaMetadataRetriever.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        // Index 1 is seconds when the clip is under an hour and minutes otherwise. For example,
        // 75000 ms gives "01:15" and stores "15".
        Utils.time = convertMillieToHMmSs(parseLong).split(":")[1];
        btn_export.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Export needs at least one cropped image.
                if (photo_list1 == 0) {
                    Toast.makeText(MusicBitVideoPlayActivity.this, "Please Add Your Image First", 0).show();
                    return;
                }
                photo_list1 = 0;
                Intent intent = new Intent(MusicBitVideoPlayActivity.this, MusicBitPhotoEditActivity.class);
                Log.e("fol", folder_path + "");
                MusicBitVideoPlayActivity.this.startActivity(intent);
                MusicBitVideoPlayActivity.this.finish();
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Hours wrap at 24, and the hours field is left out when it is zero. For example, 3725000 ms
     * becomes 3725 s, which gives "01:02:05"; 65000 ms gives "01:05".
     */
    public static String convertMillieToHMmSs(long j) {
        long j2 = j / 1000;
        long j3 = j2 % 60;
        long j4 = (j2 / 60) % 60;
        long j5 = (j2 / 3600) % 24;
        if (j5 > 0) {
            return String.format("%02d:%02d:%02d", new Object[]{Long.valueOf(j5), Long.valueOf(j4), Long.valueOf(j3)});
        }
        return String.format("%02d:%02d", new Object[]{Long.valueOf(j4), Long.valueOf(j3)});
    }

    /**
     * Request codes: 123 is the gallery pick from goToGallery, 456 is CROP_IMAGE and 678 is
     * SELECT_IMAGE. A result code of -1 is RESULT_OK; any other result code is ignored.
     */
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i != 123) {
            if (i != 456) {
                if (i != 678) {
                    return;
                }
                if (i2 == -1) {
                    videoview.start();
                    String stringExtra = intent.getStringExtra("image_path");
                    int intExtra = intent.getIntExtra("position", 0);
                    int cameraPhotoOrientation = getCameraPhotoOrientation(this, stringExtra);
                    System.gc();
                    // The decoded bitmap is sized against the screen, rotated by its EXIF angle
                    // and kept in the static field for the crop screen to read. The slot position
                    // is then forwarded with it.
                    galleryImag = rotate(AdjustBitmap.decodeFile(new File(stringExtra), this.screenwidth, this.screenheight), cameraPhotoOrientation);
                    Intent intent2 = new Intent(this, MusicBitPhotoCropActivity.class);
                    intent2.putExtra("image_path", stringExtra);
                    intent2.putExtra("position", intExtra);
                    startActivityForResult(intent2, CROP_IMAGE);
                    return;
                }
                return;
            } else if (i2 == -1) {
                videoview.start();
                String stringExtra2 = intent.getStringExtra("crop_image");
                int intExtra2 = intent.getIntExtra("position", 0);
                // Remove then add at the same index replaces the slot. The position must be below
                // the list size, or this throws.
                photo_list.remove(intExtra2);
                photo_list.add(intExtra2, stringExtra2);
                this.adapter = new ImageListAdapter(this, photo_list);
                this.rcv_images.setLayoutManager(new LinearLayoutManager(this, 0, false));
                this.rcv_images.setAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();
                // Marks that a real image now exists, which unlocks export.
                photo_list1 = 1;
                return;
            } else {
                return;
            }
        } else if (i2 == -1 && intent.getData() != null) {
            Uri data = intent.getData();
            if (data != null) {
                photo_path = Utils.getRealPath(this, data);
                int cameraPhotoOrientation2 = getCameraPhotoOrientation(this, photo_path);
                System.gc();
                galleryImag = rotate(AdjustBitmap.decodeFile(new File(photo_path), this.screenwidth, this.screenheight), cameraPhotoOrientation2);
                startActivityForResult(new Intent(this, MusicBitPhotoCropActivity.class).putExtra("position", galleryPosition), CROP_IMAGE);
            }
        }
    }

    /**
     * Returns a new bitmap turned by i degrees with filtering on. Width and height swap for 90 and
     * 270.
     */
    public static Bitmap rotate(Bitmap bitmap, int i) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate((float) i);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * EXIF 3 maps to 180, 6 to 90 and 8 to 270. Any other value, a missing tag or a read error
     * gives 0.
     */
    public int getCameraPhotoOrientation(Context context, String str) {
        int i = 0;
        try {
            int attributeInt = new ExifInterface(new File(str).getAbsolutePath()).getAttributeInt("Orientation", 1);
            if (attributeInt != 3) {
                if (attributeInt == 6) {
                    i = 90;
                } else if (attributeInt == 8) {
                    i = 270;
                }
            } else {
                i = 180;
            }
            Log.i("RotateImage", "Exif orientation: " + attributeInt);
            Log.i("RotateImage", "Rotate value: " + i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Deletes the working folder saved under the "path" preference after dropping its last
     * character. When no path was saved, the fallback string is used as a relative path instead.
     */
    public void onBackPressed() {
        super.onBackPressed();
        String string = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("path", "defaultStringIfNothingFound");
        if (string != null) {
            File file = new File(removeLastChar(string));
            if (file.exists()) {
                deleteRecursive(file);
            }
        }
        finish();
    }

    /**
     * Throws on an empty string, because substring(0, -1) is invalid.
     */
    private static String removeLastChar(String str) {
        return str.substring(0, str.length() - 1);
    }

    /**
     * The picked image returns through onActivityResult with request 123.
     */
    public void goToGallery(int i) {
        galleryPosition = i;
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, 123);
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory.
     */
    public void deleteRecursive(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File deleteRecursive : file.listFiles()) {
                    deleteRecursive(deleteRecursive);
                }
            }
            file.delete();
        }
    }

    /**
     * Pauses the preview if it is already playing when the activity resumes.
     */
    public void onResume() {
        super.onResume();
        VideoView videoView = this.videoview;
        if (videoView != null && videoView.isPlaying()) {
            this.videoview.pause();
        }
    }
}
