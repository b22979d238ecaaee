/*
 * Robolectric tests for the saved-photos grid, which reads "Musical Bit - Photo" on external
 * storage, and for the photo share screen and the My Creation navigation. The photo helper writes
 * real PNGs and sets their modified times, so the newest-first order can be checked. Other tests
 * cover an empty folder, a plain file in place of the folder, and unmounted storage. One test
 * turns on the static ad settings of Splash_screen and resets them in a finally block.
 */
package com.dravetec.mbitvideomaker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.Splash_screen;
import com.dravetec.mbitvideomaker.Start_Activity;
import com.dravetec.mbitvideomaker.Stub;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @Before
    public void mountStorage() {
        // Every test starts with storage reported as mounted. The last test switches it to
        // unmounted partway through.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates a 64x64 blue PNG in the photo folder and sets its modified time. setLastModified
     * returns false when it fails, and the assert catches that, because the list order depends on
     * these times.
     */
    private static File photo(String name, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Musical Bit - Photo/" + name);
        file.getParentFile().mkdirs();
        EffectsTest.ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=64x64", "-frames:v", "1", file.getPath());
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /**
     * Removes the next started intent and returns its class name. If nothing was started, the
     * chained call throws NullPointerException.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void savedPhotosListNewestFirstAndOpenShareScreen() throws Exception {
        // The files are made in the order old, newest, middle, and sorted by name they would be
        // middle, newest, old. The expected order newest, middle, old therefore comes only from
        // the modified times.
        File old = photo("old.png", 1000000L);
        File newest = photo("newest.png", 3000000L);
        File middle = photo("middle.png", 2000000L);
        SavedPhotoActivity activity = Robolectric.buildActivity(SavedPhotoActivity.class).setup().get();
        assertArrayEquals(new String[]{newest.getPath(), middle.getPath(), old.getPath()}, SavedPhotoActivity.FilePath);
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txtnodatafound).getVisibility());

        // Position 1 in the newest-first list is middle.png, and its path is sent in the
        // "FinalURI" extra.
        grid.performItemClick(null, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(middle.getPath(), open.getStringExtra("FinalURI"));
        activity.onBackPressed();
        assertEquals(MyCreationActivity.class.getName(), next(activity));
    }

    @Test
    public void photoShareSendsProviderUriAndLeavesForHomeOrCreation() throws Exception {
        File file = photo("shared.png", 5000000L);
        Intent intent = new Intent().putExtra("FinalURI", file.getPath());
        // Each row pairs the button name, used as the assert message, with the package the share
        // must target. A null package means the generic share, which targets no app.
        String[][] buttons = {{"facebookshare", "com.facebook.katana"}, {"whatsappshare", "com.whatsapp"}, {"instashare", "com.instagram.android"}, {"othershare", null}};
        int[] ids = {R.id.facebookshare, R.id.whatsappshare, R.id.instashare, R.id.othershare};
        PhotoShareActivity activity = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // The started intent is a wrapper, and the real share intent is carried in
            // EXTRA_INTENT.
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(buttons[i][0], buttons[i][1], share.getPackage());
            Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // Photos are shared as content Uris through the app's FileProvider authority, unlike
            // saved videos, which the video tests expect to be shared as file Uris.
            assertEquals("content", uri.getScheme());
            assertEquals("com.dravetec.mbitvideomaker.provider", uri.getAuthority());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Musical Bit"));
        }
        activity.findViewById(R.id.btn_home).performClick();
        assertEquals(Start_Activity.class.getName(), next(activity));

        // A new screen is built because the first one has already been sent home.
        activity = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_creation).performClick();
        assertEquals(SavedPhotoActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());

        // An ad was loaded once, but the interstitial is not ready now: the saved photos still open.
        Splash_screen.ads = true;
        Splash_screen.adtype = "admob";
        // The interstitial is created but never loaded, so it cannot be shown. The creation button
        // must still lead to the saved photos.
        Splash_screen.interstitialAd1 = new com.google.android.gms.ads.InterstitialAd(RuntimeEnvironment.getApplication());
        try {
            PhotoShareActivity waiting = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();
            waiting.findViewById(R.id.btn_creation).performClick();
            // peek leaves the intent in the queue, so next() can read it after the wait.
            Stub.idleUntil(() -> shadowOf(waiting).peekNextStartedActivity() != null);
            assertEquals(SavedPhotoActivity.class.getName(), next(waiting));
        } finally {
            // The statics are reset so that later tests in the same process do not see ads turned
            // on.
            Splash_screen.ads = false;
            Splash_screen.adtype = "";
        }
    }

    @Test
    public void emptyFolderSaysNoDataAndMyCreationOpensBothLists() {
        SavedPhotoActivity photos = Robolectric.buildActivity(SavedPhotoActivity.class).setup().get();
        assertEquals(View.VISIBLE, photos.findViewById(R.id.txtnodatafound).getVisibility());

        Start_Activity home = Robolectric.buildActivity(Start_Activity.class).setup().get();
        home.findViewById(R.id.btn_my_creation).performClick();
        assertEquals(MyCreationActivity.class.getName(), next(home));
        MyCreationActivity creation = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        creation.findViewById(R.id.btn_my_videos).performClick();
        assertEquals(SavedVideoActivity.class.getName(), next(creation));
        creation.findViewById(R.id.btn_my_photos).performClick();
        assertEquals(SavedPhotoActivity.class.getName(), next(creation));
    }

    @Test
    public void noReadablePhotoFolderSaysNoData() throws Exception {
        // A plain file takes the folder's name, so listing it yields no entries. The grid must
        // then be empty and show the no-data text instead of failing.
        File notAFolder = new File(Environment.getExternalStorageDirectory(), "Musical Bit - Photo");
        notAFolder.getParentFile().mkdirs();
        assertTrue(notAFolder.createNewFile());
        SavedPhotoActivity photos = Robolectric.buildActivity(SavedPhotoActivity.class).setup().get();
        assertEquals(0, ((GridView) photos.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, photos.findViewById(R.id.txtnodatafound).getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The static is cleared so the next screen does not start from the path the previous one
        // left there.
        SavedPhotoActivity.destination = null;
        photos = Robolectric.buildActivity(SavedPhotoActivity.class).setup().get();
        assertEquals(View.VISIBLE, photos.findViewById(R.id.txtnodatafound).getVisibility());
    }
}
