package com.dravetec.mbitvideomaker.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.net.URLConnection;

/**
 * Folders, file names and device facts the screens share.
 */
public class Utils {
    private static int outputCount = 0;

    /**
     * The length of the chosen MusicBit template's clip, in seconds, as text.
     */
    public static String time;

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "<external storage>/Musical Bit/", made if missing: the made videos, the watermark and the
     * unpacked effects live there.
     */
    public static String getExternalDirectoryPath(Context context) {
        File directory = new File(Environment.getExternalStorageDirectory(), "Musical Bit");
        directory.mkdirs();
        return directory.getPath() + "/";
    }

    public static String getDataDirectoryPath(Context context) {
        return getExternalDirectoryPath(context);
    }

    public static String getCacheDirectoryPath(Context context) {
        return context.getCacheDir().getPath() + "/";
    }

    /**
     * A new .mp4 path in the cache folder, another one on each call.
     */
    public static String getOutputFileName(Context context) {
        outputCount++;
        return getCacheDirectoryPath(context) + "video_" + System.currentTimeMillis() + "_" + outputCount + ".mp4";
    }

    /**
     * The file name without its folder and extension: ".../effects/neon.zip" gives "neon".
     */
    public static String getFileNameFromPath(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Asks the media scanner to add the file.
     */
    public static void broadcastForFileSave(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static boolean isVideoFile(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null && type.startsWith("video");
    }

    /**
     * The video's width in pixels, or 0 when it can't be read.
     */
    public static int getVideoWidth(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            return width == null ? 0 : Integer.parseInt(width);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The file path behind a content or file Uri.
     */
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
