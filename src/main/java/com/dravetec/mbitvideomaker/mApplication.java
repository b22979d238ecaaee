/*
 * Application subclass that keeps a static context and instance and builds an index of device
 * images grouped by MediaStore bucket. On start, if storage permission is already held,
 * getFolderList fills allFolder with bucket ids in first-seen order and allAlbum with each
 * bucket's ImageData list, skipping paths ending in ".gif". If permission is still needed at
 * start, both fields stay null until getFolderList is called again. The fields are public and
 * reachable through getInstance().
 */
package com.dravetec.mbitvideomaker;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;

import com.dravetec.mbitvideomaker.modalclass.ImageData;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;

import java.util.ArrayList;
import java.util.HashMap;

public class mApplication extends Application {

    public HashMap<String, ArrayList<ImageData>> allAlbum;
    public ArrayList<String> allFolder;
    Bitmap image;
    private Cursor query;
    private static Context context;
    private static mApplication Instance;


    public static Context getContext() {
        return context;
    }

    /**
     * Instance is set in the constructor, so getInstance() returns this object before onCreate has
     * run.
     */
    public mApplication() {
        Instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored statically, so needPermissionCheck and other callers can use it without holding
        // an activity.
        context = getApplicationContext();
        InternetAvailabilityChecker.init(this);
        if (!needPermissionCheck()) {
            getFolderList();
        }
    }

    public boolean needPermissionCheck() {
        // Below API 23 the permission is granted at install, so no check is needed.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED);
    }

    public static mApplication getInstance() {
        synchronized (mApplication.class) {
            return Instance;
        }
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void getFolderList() {
        // Both collections are replaced on each call, so a later call drops the previous index
        // instead of merging into it.
        allFolder = new ArrayList<>();

        allAlbum = new HashMap<>();

        query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_id", "bucket_display_name", "bucket_id", "datetaken"}, null, null, "bucket_display_name DESC");
        // On an empty cursor both collections stay empty but non-null.
        if (query.moveToFirst()) {
            int bucketNameIndex = query.getColumnIndex("bucket_display_name");
            int bucketIdIndex = query.getColumnIndex("bucket_id");
            // The first row's bucket id is taken before the GIF filter, so it may come from a GIF.
            setSelectedFolderId(query.getString(bucketIdIndex));
            do {
                ImageData imageData = new ImageData();
                imageData.imagePath = query.getString(query.getColumnIndex("_data"));
                if (!imageData.imagePath.endsWith(".gif")) {
                    String bucketName = query.getString(bucketNameIndex);
                    String bucketId = query.getString(bucketIdIndex);
                    // Keeps each bucket id once in row order. For rows in buckets A, B, A,
                    // allFolder becomes [A, B] and allAlbum maps A to two images and B to one.
                    if (!allFolder.contains(bucketId)) {
                        allFolder.add(bucketId);
                    }
                    ArrayList<ImageData> images = allAlbum.get(bucketId);
                    if (images == null) {
                        images = new ArrayList<>();
                    }
                    imageData.folderName = bucketName;
                    images.add(imageData);
                    allAlbum.put(bucketId, images);
                }
            } while (query.moveToNext());
        }
        query.close();
    }

    public void setSelectedFolderId(String str) {
    }
}
