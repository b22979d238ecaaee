/*
 * Checks how the application groups device images into albums: a query-only provider registered
 * under the MediaStore authority serves five image rows, getFolderList runs over them, and the
 * test compares the bucket keys in allFolder and the lists in allAlbum.
 */
package com.dravetec.mbitvideomaker;

import static org.junit.Assert.assertEquals;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationAlbumsTest {

    /** The device's image table, as MediaStore answers it. */
    public static class Images extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor maps each row's five values onto the requested projection by position,
            // so the rows fit only a five-column projection of path, id, folder name, bucket and a
            // long.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/Pictures/a.jpg", 1, "Pictures", "20", 1L});
            cursor.addRow(new Object[]{"/sdcard/Camera/anim.gif", 2, "Camera", "10", 2L});
            cursor.addRow(new Object[]{"/sdcard/Camera/b.jpg", 3, "Camera", "10", 3L});
            cursor.addRow(new Object[]{"/sdcard/Pictures/c.png", 4, "Pictures", "20", 4L});
            cursor.addRow(new Object[]{"/sdcard/Gifs/only.gif", 5, "Gifs", "30", 5L});
            return cursor;
        }
    }

    @Test
    public void groupsImagesByBucketInFirstMetOrderWithoutGifs() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Images.class).create(info);
        mApplication app = (mApplication) RuntimeEnvironment.getApplication();

        app.getFolderList();

        // Buckets keep the order they are first met in, 20 before 10, and bucket 30, whose one row
        // is a .gif, gets no album at all.
        assertEquals(Arrays.asList("20", "10"), app.allFolder);
        assertEquals(2, app.allAlbum.get("20").size());
        // Rows stay in cursor order within a bucket: a.jpg, then c.png.
        assertEquals("/sdcard/Pictures/c.png", app.allAlbum.get("20").get(1).imagePath);
        assertEquals("Camera", app.allAlbum.get("10").get(0).folderName);
        assertEquals(1, app.allAlbum.get("10").size());
        assertEquals(null, app.allAlbum.get("30"));
    }
}
