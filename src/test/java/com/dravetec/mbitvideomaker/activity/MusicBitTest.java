/*
 * Robolectric tests that walk the template flow from the home screen through the template list,
 * the preview, photo picking and cropping, export, rendering and the share screen, and that also
 * cover cleanup on back, EXIF rotation and time formatting. Three tests begin with
 * openFirstTemplate, which also registers clip metadata with ShadowMediaMetadataRetriever before
 * the preview is created. The assertions read static fields that the activities fill in
 * (photo_list, full_folder_path, photo_cropped, Utils.time), so they are checked only after the
 * preview has been set up.
 */
package com.dravetec.mbitvideomaker.activity;

import static com.dravetec.mbitvideomaker.Stub.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.Start_Activity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class MusicBitTest {

    /** FileProvider keeps each authority's roots for the process; each test has other folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The private static map is found by name, so getDeclaredField throws NoSuchFieldException
        // if the library renames it. setAccessible is needed because the field is private, and
        // get(null) works because the field is static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Chooses the first template from the home and returns its preview, the clip's length known to the host. */
    private static MusicBitVideoPlayActivity openFirstTemplate() {
        // setup() takes the home screen to resumed. getNextStartedActivity then removes the intent
        // that the button click queued, so that intent can be used once to build the next screen.
        Start_Activity home = Robolectric.buildActivity(Start_Activity.class).setup().get();
        home.findViewById(R.id.btn_musicbit).performClick();
        CreateMusicBitVideoActivity templates = Robolectric.buildActivity(CreateMusicBitVideoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The list is found as the first child of the content frame rather than by id, so this
        // breaks if the template screen gets another root view. Exactly two templates are
        // expected.
        ListView list = (ListView) ((ViewGroup) templates.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // A null view with position 0 and id 0 is enough to fire the first template's item click
        // listener.
        list.performItemClick(null, 0, 0);
        Intent preview = shadowOf(templates).getNextStartedActivity();
        File clip = new File(preview.getStringExtra("videothumbpath"));
        assertTrue(clip.exists());
        // The Uri is built with the same provider authority the app uses, so the metadata is
        // registered under the data source the preview looks up. The "5000" given here is what
        // later appears as "05" in Utils.time.
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.dravetec.mbitvideomaker.provider", clip);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), 9, "5000");
        // The preview is created from the exact intent the template list started, so its extras
        // match what the app sends.
        return Robolectric.buildActivity(MusicBitVideoPlayActivity.class, preview).setup().get();
    }

    /**
     * Answers the request that `to` last started for result with the code and intent that `from`
     * set, which is how a finished child screen returns. getNextStartedActivityForResult removes
     * the request, so call this once per request, after `from` has set its result.
     */
    private static void deliver(Activity from, Activity to) {
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void templateSlotsCropExportRenderAndShare() throws Exception {
        MusicBitVideoPlayActivity preview = openFirstTemplate();
        String folder = CreateMusicBitVideoActivity.full_folder_path;
        // The working folder is also stored in default shared preferences under "path", and the
        // share screen later reads it from there.
        assertEquals(folder, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("path", null));
        assertEquals(3, MusicBitVideoPlayActivity.photo_list.size());
        assertEquals("05", com.dravetec.mbitvideomaker.utils.Utils.time);

        // Exporting with no photo picked must stop at the toast.
        preview.findViewById(R.id.btn_export).performClick();
        assertEquals("Please Add Your Image First", ShadowToast.getTextOfLatestToast());

        // Only slots 1 and 2 are filled, so slot 0 stays empty. Each pass makes a 400x300 PNG,
        // taps the slot, answers the gallery request with that file's Uri, and then completes the
        // crop screen that the preview opened.
        for (int slot = 1; slot <= 2; slot++) {
            File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + slot + ".png");
            EffectsTest.ffmpeg("-f", "lavfi", "-i", "color=c=" + (slot == 1 ? "green" : "blue") + ":s=400x300", "-frames:v", "1", picked.getPath());
            RecyclerView slots = preview.findViewById(R.id.rcv_image);
            // findViewHolderForAdapterPosition gives null for a position that has not been laid
            // out, so the check waits until all three slot views exist.
            idleUntil(() -> slots.getChildCount() == 3);
            slots.findViewHolderForAdapterPosition(slot).itemView.performClick();
            shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            // peek leaves the crop request in the queue, because deliver below takes it out to
            // return the crop result.
            MusicBitPhotoCropActivity crop = Robolectric.buildActivity(MusicBitPhotoCropActivity.class, shadowOf(preview).peekNextStartedActivityForResult().intent).setup().get();
            crop.findViewById(R.id.btn_done).performClick();
            deliver(crop, preview);
        }
        // The slot that was never picked holds the empty string. Both filled slots must point
        // inside the working folder and at different files.
        assertEquals("", MusicBitVideoPlayActivity.photo_list.get(0));
        String cropped = MusicBitVideoPlayActivity.photo_list.get(2);
        assertTrue(cropped.startsWith(folder));
        assertTrue(MusicBitVideoPlayActivity.photo_list.get(1).startsWith(folder) && !MusicBitVideoPlayActivity.photo_list.get(1).equals(cropped));
        // The source picture was 400x300, but the cropped file must be 84 wide by 150 high, so
        // these numbers fix the size of the crop screen's output.
        assertEquals(150, android.graphics.BitmapFactory.decodeFile(cropped).getHeight());
        assertEquals(84, android.graphics.BitmapFactory.decodeFile(cropped).getWidth());

        preview.findViewById(R.id.btn_export).performClick();
        MusicBitPhotoEditActivity editor = Robolectric.buildActivity(MusicBitPhotoEditActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        // A one-element array lets the lambda store a value, since a lambda cannot assign a local
        // variable. Every getNextStartedActivity call removes an intent, so intents that do not
        // name ShareVideoActivity are used up and skipped.
        Intent[] share = new Intent[1];
        idleUntil(() -> (share[0] = shadowOf(editor).getNextStartedActivity()) != null && String.valueOf(share[0].getComponent()).contains("ShareVideoActivity"));
        String video = share[0].getStringExtra("filepath");
        // The rendered file must sit in a "Musical Bit" folder, and EffectsTest.probe must report
        // exactly this text for it.
        assertTrue(video.contains("/Musical Bit/"));
        assertEquals("video\n5.000000", EffectsTest.probe(video));

        // Creating the share screen is enough to delete the working folder recorded under "path".
        Robolectric.buildActivity(MusicBitShareVideoActivity.class, share[0]).setup();
        assertFalse(new File(folder).exists());
    }

    @Test
    public void reopenedPreviewFindsItsClipWithoutStaticPathAndAsksForANewCrop() {
        MusicBitVideoPlayActivity preview = openFirstTemplate();
        // A crop came back, the user left without exporting, and the process lost its statics.
        MusicBitVideoPlayActivity.photo_cropped = 1;
        // The preview must rebuild its three slots from the intent alone, with no static folder
        // path. It must then refuse to export even though a crop was marked as done.
        CreateMusicBitVideoActivity.full_folder_path = null;
        MusicBitVideoPlayActivity reopened = Robolectric.buildActivity(MusicBitVideoPlayActivity.class, preview.getIntent()).setup().get();
        assertEquals(3, MusicBitVideoPlayActivity.photo_list.size());
        reopened.findViewById(R.id.btn_export).performClick();
        assertEquals("Please Add Your Image First", ShadowToast.getTextOfLatestToast());
        // A null here means the refused export started no other screen.
        assertEquals(null, shadowOf(reopened).getNextStartedActivity());
    }

    @Test
    public void backFromPreviewDeletesWorkingFolder() {
        MusicBitVideoPlayActivity preview = openFirstTemplate();
        // The same static path is read again after back, so this relies on onBackPressed leaving
        // full_folder_path set; new File(null) would throw NullPointerException.
        assertTrue(new File(CreateMusicBitVideoActivity.full_folder_path).exists());
        preview.onBackPressed();
        assertFalse(new File(CreateMusicBitVideoActivity.full_folder_path).exists());
    }

    /**
     * Writes a 32x32 JPEG, stores the given value as its EXIF orientation tag, and passes its path
     * to getCameraPhotoOrientation. The activity is made with new and never goes through a
     * lifecycle, so this test works only while that method uses its arguments rather than state
     * set up in onCreate.
     */
    private static int orientation(String value) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + value + ".jpg");
        EffectsTest.ffmpeg("-f", "lavfi", "-i", "color=c=white:s=32x32", "-frames:v", "1", photo.getPath());
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, value);
        exif.saveAttributes();
        return new MusicBitVideoPlayActivity().getCameraPhotoOrientation(RuntimeEnvironment.getApplication(), photo.getPath());
    }

    @Test
    public void exifOrientationMapsToRotation() throws Exception {
        // The EXIF values 3, 6 and 8 map to 180, 90 and 270 degrees. Any other value, such as 2,
        // gives 0, and so does a path that does not exist, which must not throw.
        assertEquals(180, orientation("3"));
        assertEquals(90, orientation("6"));
        assertEquals(270, orientation("8"));
        assertEquals(0, orientation("2"));
        assertEquals(0, new MusicBitVideoPlayActivity().getCameraPhotoOrientation(RuntimeEnvironment.getApplication(), "/no/such.jpg"));
    }

    @Test
    public void millisFormatWithAndWithoutHours() {
        // 65000 ms is 1 min 5 s, giving "01:05" with no hour field. 3725000 ms is 1 h 2 min 5 s,
        // giving "01:02:05". 25 hours gives "01:00:00", so the hour wraps at 24, and the argument
        // must accept a long.
        assertEquals("01:05", MusicBitVideoPlayActivity.convertMillieToHMmSs(65000));
        assertEquals("01:02:05", MusicBitVideoPlayActivity.convertMillieToHMmSs(3725000));
        assertEquals("01:00:00", MusicBitVideoPlayActivity.convertMillieToHMmSs(25 * 3600000L));
    }
}
