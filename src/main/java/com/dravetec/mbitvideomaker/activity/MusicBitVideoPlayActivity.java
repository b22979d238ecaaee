/*
 * Shows a template's preview video and lets the user fill the template's image slots before moving
 * on to the edit screen. onCreate reads a JSON file whose name contains "system_log" in the passed
 * folder and adds one empty string per "images" element to the static photo_list. It shows that
 * list in a horizontal RecyclerView through ImageListAdapter and stores the background video's
 * length in Utils.time. goToGallery records a slot and opens a picker. onActivityResult decodes
 * and rotates the chosen image into the static galleryImag, starts MusicBitPhotoCropActivity, and
 * on its result writes the cropped path into the slot and sets photo_cropped, which export
 * requires. Back deletes the folder stored under the "path" preference.
 */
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
import android.view.WindowManager;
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

public class MusicBitVideoPlayActivity extends AppCompatActivity {
    /**
     * One entry per template image slot, where an empty string marks an unfilled slot and a crop
     * result path fills it. Static and public, so it outlives this instance, which is why onCreate
     * clears it.
     */
    public static ArrayList<String> photo_list = new ArrayList<String>();
    /**
     * Gets one empty string per videoConfig.getSegmentCount() in onCreate, and only when the
     * template folder exists.
     */
    public ArrayList<String> placeholders;
    /**
     * Set to 1 by a crop result and reset to 0 on create and on export. The export button checks
     * it.
     */
    public static int photo_cropped = 0;
    LinearLayout layout_video, btn_export;
    /**
     * Read from the "position1" extra, twice in onCreate.
     */
    int position;
    /**
     * Slot set by goToGallery and passed to the crop screen after a gallery pick, which returns
     * only a Uri and no slot.
     */
    int galleryPosition;
    ImageListAdapter adapter;
    /**
     * A SELECT_IMAGE result carries "image_path" and "position". A CROP_IMAGE result carries
     * "crop_image" and "position".
     */
    private static final int SELECT_IMAGE = 678;
    private static final int CROP_IMAGE = 456;
    JSONObject json_obj;
    /**
     * Decoded, rotated bitmap handed to the crop screen through this static field, set just before
     * that screen starts. Its intent carries at most the path and the slot.
     */
    public static Bitmap galleryImag;
    /**
     * File path resolved from the gallery Uri with Utils.getRealPath.
     */
    public static String photo_path;
    /**
     * Screen size in pixels, used as the decode bounds for AdjustBitmap.decodeFile so a picked
     * photo is not decoded at full size.
     */
    int screenwidth, screenheight;
    File videoFolder;
    DisplayMetrics metrics;
    /**
     * folder_path is the template folder from the "folder_path1" extra. videothumbpath is the
     * preview video played in videoview.
     */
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
        setContentView(R.layout.musicbitvideoplay_activity);
        // Splash_screen.adtype picks the banner network, and any value other than "facebook" or
        // "admob" adds no banner.
        if (Splash_screen.adtype.equals("facebook")) {
            AdView adView = new AdView(this, Splash_screen.fbanner, AdSize.BANNER_HEIGHT_50);
            ((RelativeLayout) findViewById(R.id.adMobView)).addView(adView);
            adView.loadAd();
        } else if (Splash_screen.adtype.equals("admob")) {
            RelativeLayout relativeLayout = findViewById(R.id.adMobView);
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
            adView.setAdUnitId(Splash_screen.gbanner);
            relativeLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            // The adaptive banner takes its width in dp. For example, 1080 px at density 3.0 gives
            // 360.
            adView.setAdSize(com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (displayMetrics.widthPixels / displayMetrics.density)));
            adView.loadAd(adRequest);

        }

        // The static list, crop flag and thumb path would otherwise carry slots, a crop and a
        // video over from an earlier instance.
        photo_list.clear();
        photo_cropped = 0;
        videothumbpath = null;
        // The screen stays on while the preview plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        layout_video = findViewById(R.id.layout_video);
        screenheight = getResources().getDisplayMetrics().heightPixels;
        metrics = getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        metrics = getResources().getDisplayMetrics();
        layout_recyclerview = findViewById(R.id.layout_recyclerview);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.rcv_images = findViewById(R.id.rcv_image);
        img_back = findViewById(R.id.img_back);
        btn_export = findViewById(R.id.btn_export);
        videoview = findViewById(R.id.videoview);
        // The position and preview path come from the extras. Position is read again below inside
        // the null check.
        this.position = getIntent().getExtras().getInt("position1");
        videothumbpath = getIntent().getExtras().getString("videothumbpath");
        // Built from fixed strings. Only getVideoUri and getSegmentCount are used from it here.
        this.videoConfig = new VideoConfig("{pythoncomplex}", "{pythonmerge}", "{pythono}", "{pythonz}", "{pythonf}", "0", "0", "0", "0", "0", "0", "0", "0");
        videoUri = videoConfig.getVideoUri();
        Log.e("vvideo", videoUri + "");
        Bundle extras = getIntent().getExtras();
        int i = 0;
        if (extras != null) {
            this.position = extras.getInt("position1");
            folder_path = extras.getString("folder_path1");
            Log.e("folder_path", folder_path + "");
            this.videoFolder = new File(folder_path);
            // If the folder is missing, no slots are made: photo_list stays empty and the
            // RecyclerView gets no adapter.
            if (folder_path != null && videoFolder.exists()) {
                for (File file : this.videoFolder.listFiles()) {
                    // Each matching file adds its own slots and replaces the adapter. An "images"
                    // array of 4 gives 4 empty slots. A parse failure is only logged and leaves
                    // the slots added so far.
                    if (file.getName().contains("system_log")) {
                        try {
                            this.json_obj = new JSONObject(TextFileUtils.readTextFile(file.getAbsolutePath()));
                            JSONArray images = json_obj.getJSONArray("images");
                            for (int slot = 0; slot < images.length(); slot++) {
                                photo_list.add("");
                            }
                            this.adapter = new ImageListAdapter(this, photo_list);
                            this.rcv_images.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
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

        // With no preview path, start() is called on a view with no source.
        if (videothumbpath != null) {
            videoview.setVideoPath(videothumbpath);
        }
        videoview.start();
        File backgroundVideo;
        // full_folder_path is joined to the file name with plain string concatenation, so it must
        // end with a separator. folder_path is joined with File, which needs none.
        if (CreateMusicBitVideoActivity.full_folder_path == null) {
            backgroundVideo = new File(folder_path, "background_video.mp4");
        } else {
            backgroundVideo = new File(CreateMusicBitVideoActivity.full_folder_path + "background_video.mp4");
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // From API 23 on, a FileProvider content Uri with authority package name + ".provider" is
        // used. Earlier versions get a plain file Uri.
        Uri backgroundUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", backgroundVideo) : Uri.fromFile(backgroundVideo);
        Log.d("just_check", backgroundUri + "");
        mediaMetadataRetriever.setDataSource(getApplicationContext(), backgroundUri);
        // The duration is in milliseconds, returned as text. A missing value makes parseLong
        // throw, which ends onCreate.
        long durationMillis = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            mediaMetadataRetriever.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        // Takes the second field of the formatted length. 125000 ms gives "02:05", so "05", the
        // seconds. 3725000 ms gives "01:02:05", so "02", the minutes.
        Utils.time = convertMillieToHMmSs(durationMillis).split(":")[1];
        btn_export.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Export is blocked until at least one crop has come back since this screen was
                // created.
                if (photo_cropped == 0) {
                    Toast.makeText(MusicBitVideoPlayActivity.this, "Please Add Your Image First", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The flag is cleared before leaving, and finish() drops this screen from the back
                // stack.
                photo_cropped = 0;
                Intent intent = new Intent(MusicBitVideoPlayActivity.this, MusicBitPhotoEditActivity.class);
                Log.e("fol", folder_path + "");
                startActivity(intent);
                finish();
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Whole seconds only, with milliseconds truncated. Hours wrap at 24, so 90000 s (25 h) shows
     * as "01:00:00". The hours field appears only when it is non-zero.
     */
    public static String convertMillieToHMmSs(long millis) {
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = (totalSeconds / 3600) % 24;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Request code 123 is the gallery pick from goToGallery. Any result code other than RESULT_OK
     * is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Three request codes are handled: 123 is the gallery pick, CROP_IMAGE is the crop result
        // and SELECT_IMAGE is an image chosen with its slot. Any other code returns at once.
        if (requestCode != 123) {
            if (requestCode != CROP_IMAGE) {
                if (requestCode != SELECT_IMAGE) {
                    return;
                }
                // The image is rotated by its EXIF orientation after decoding, so the crop screen
                // gets it upright through galleryImag.
                if (resultCode == RESULT_OK) {
                    videoview.start();
                    String imagePath = intent.getStringExtra("image_path");
                    int imagePosition = intent.getIntExtra("position", 0);
                    int cameraPhotoOrientation = getCameraPhotoOrientation(this, imagePath);
                    // Hints a collection before the large bitmap decode that follows.
                    System.gc();
                    galleryImag = rotate(AdjustBitmap.decodeFile(new File(imagePath), this.screenwidth, this.screenheight), cameraPhotoOrientation);
                    Intent cropIntent = new Intent(this, MusicBitPhotoCropActivity.class);
                    cropIntent.putExtra("image_path", imagePath);
                    cropIntent.putExtra("position", imagePosition);
                    startActivityForResult(cropIntent, CROP_IMAGE);
                    return;
                }
                return;
            } else if (resultCode == RESULT_OK) {
                videoview.start();
                String cropImage = intent.getStringExtra("crop_image");
                int cropPosition = intent.getIntExtra("position", 0);
                // Remove then add at the same index swaps the slot in place, keeping the list size
                // and order. The adapter is then rebuilt over the same static list.
                photo_list.remove(cropPosition);
                photo_list.add(cropPosition, cropImage);
                this.adapter = new ImageListAdapter(this, photo_list);
                this.rcv_images.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                this.rcv_images.setAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();
                // Marks that a crop exists, which unlocks the export button.
                photo_cropped = 1;
                return;
            } else {
                return;
            }
        } else if (resultCode == RESULT_OK && intent.getData() != null) {
            Uri data = intent.getData();
            if (data != null) {
                photo_path = Utils.getRealPath(this, data);
                int cameraPhotoOrientation = getCameraPhotoOrientation(this, photo_path);
                System.gc();
                galleryImag = rotate(AdjustBitmap.decodeFile(new File(photo_path), this.screenwidth, this.screenheight), cameraPhotoOrientation);
                startActivityForResult(new Intent(this, MusicBitPhotoCropActivity.class).putExtra("position", galleryPosition), CROP_IMAGE);
            }
        }
    }

    /**
     * Returns a new bitmap turned by the given degrees with filtering on. Width and height swap for
     * 90 and 270.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * The EXIF rotations map to 180, 90 and 270. Any other value, a missing tag or a read error
     * gives 0.
     */
    public int getCameraPhotoOrientation(Context context, String imagePath) {
        int rotation = 0;
        try {
            // Reads the "Orientation" tag, defaulting to ORIENTATION_NORMAL when it is absent.
            int orientation = new ExifInterface(new File(imagePath).getAbsolutePath()).getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            if (orientation != ExifInterface.ORIENTATION_ROTATE_180) {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotation = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotation = 270;
                }
            } else {
                rotation = 180;
            }
            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Finishes through super, then deletes the folder saved under the "path" preference, then
     * finishes again.
     */
    public void onBackPressed() {
        super.onBackPressed();
        String path = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("path", "defaultStringIfNothingFound");
        if (path != null) {
            // The stored path is expected to end with one extra character such as a trailing
            // separator. For example, "x/project/" becomes "x/project".
            File file = new File(removeLastChar(path));
            if (file.exists()) {
                deleteRecursive(file);
            }
        }
        finish();
    }

    private static String removeLastChar(String str) {
        // Drops the last character. An empty string makes substring throw
        // StringIndexOutOfBoundsException.
        return str.substring(0, str.length() - 1);
    }

    /**
     * The slot is stored in a field because the picker result carries only the image Uri. Request
     * code 123 routes the result to the gallery branch of onActivityResult.
     */
    public void goToGallery(int slot) {
        galleryPosition = slot;
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, 123);
    }

    /**
     * Depth first: children are deleted before their directory, since a non-empty directory cannot
     * be deleted. The result of delete() is ignored.
     */
    public void deleteRecursive(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteRecursive(child);
                }
            }
            file.delete();
        }
    }

    /**
     * Pauses the preview if it is already playing on resume.
     */
    public void onResume() {
        super.onResume();
        if (videoview != null && videoview.isPlaying()) {
            this.videoview.pause();
        }
    }
}
