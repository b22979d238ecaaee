/*
 * Robolectric tests for the share screen shown after rendering, the saved-videos list and the
 * saved-video player. Videos are zero-filled files in the "Musical Bit" folder on external storage
 * and are never decoded, so only their names and sizes matter. The tests check that the working
 * folder is deleted, that the wake lock is released on pause, the play and pause icon swaps, the
 * package and Uri of each share intent, and where back leads from each screen.
 */
package com.dravetec.mbitvideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.Start_Activity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    /**
     * Writes `size` zero bytes. The size decides whether the saved-videos list counts the file.
     */
    private static File file(String name, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Musical Bit/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * Returns the resource id the view's current drawable was made from, so icon changes can be
     * compared with R.drawable ids.
     */
    private static int drawn(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shareScreenPlaysSharesDeletesWorkingFolderAndGoesBackToSavedVideos() throws Exception {
        File video = file("made.mp4", 2048);
        // A working folder with a subfolder is stored under "path" with a trailing slash. Creating
        // the share screen must remove it, subfolder included.
        File work = new File(RuntimeEnvironment.getApplication().getFilesDir(), "work");
        assertTrue(new File(work, "sub").mkdirs());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("path", work.getPath() + "/").commit();
        Intent intent = new Intent().putExtra("filepath", video.getPath());
        ActivityController<MusicBitShareVideoActivity> controller = Robolectric.buildActivity(MusicBitShareVideoActivity.class, intent).setup();
        MusicBitShareVideoActivity activity = controller.get();
        assertFalse(work.exists());
        // After a second pause-resume cycle ends in pause, the wake lock must not be held.
        controller.pause().resume().pause();
        assertFalse(activity.wakeLock.isHeld());
        controller.resume();

        // The first tap starts playback and shows the pause icon. The second tap shows the play
        // icon again.
        activity.play_pause.performClick();
        assertTrue(activity.videoView.isPlaying());
        assertEquals(R.drawable.ic_video_pause, drawn(activity.play_pause));
        activity.play_pause.performClick();
        assertEquals(R.drawable.ic_video_play, drawn(activity.play_pause));

        String[][] buttons = {{"iv_whatsapp", "com.whatsapp"}, {"iv_facebook", "com.facebook.katana"}, {"iv_instagram", "com.instagram.android"}, {"iv_more", null}};
        int[] ids = {R.id.iv_whatsapp, R.id.iv_facebook, R.id.iv_instagram, R.id.iv_more};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(buttons[i][0], buttons[i][1], share.getPackage());
            assertEquals("video/mp4", share.getType());
            assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        activity.onBackPressed();
        assertEquals(SavedVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedVideosListsVideosOverOneKibAndPlaysTheTappedOne() throws Exception {
        // Only kept.mp4 is listed. tiny.mp4 is too small at 512 bytes, and the 4096-byte PNG is
        // over one KiB but is not a video, so the item count is 1.
        File kept = file("kept.mp4", 2048);
        file("tiny.mp4", 512);
        file("musicalwatermark.png", 4096);
        SavedVideoActivity activity = Robolectric.buildActivity(SavedVideoActivity.class).setup().get();
        assertEquals(1, activity.downloadVideoAdapter.getItemCount());
        RecyclerView grid = activity.findViewById(R.id.rv_video_list);
        // The tap is on iv_theme_image inside the item, not on the item view. It starts the player
        // for result with the path in "videopath".
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_theme_image).performClick();
        Intent play = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(kept.getPath(), play.getStringExtra("videopath"));

        ActivityController<MusicBitSavedVideoActivity> controller = Robolectric.buildActivity(MusicBitSavedVideoActivity.class, play).setup();
        MusicBitSavedVideoActivity player = controller.get();
        controller.pause().resume().pause();
        assertFalse(player.wakeLock.isHeld());
        controller.resume();
        player.play_pause.performClick();
        assertTrue(((VideoView) player.findViewById(R.id.videoView)).isPlaying());
        player.findViewById(R.id.iv_instagram).performClick();
        // The explicit type argument lets getPackage be chained onto the result of
        // getParcelableExtra.
        assertEquals("com.instagram.android", shadowOf(player).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
        player.onBackPressed();
        assertEquals(SavedVideoActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // Back from the saved-videos list goes to the home screen.
        activity.onBackPressed();
        assertEquals(Start_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedVideosShowsNoVideoViewForEmptyFolder() {
        // With no files, the empty-state view is shown and the list itself is GONE.
        SavedVideoActivity activity = Robolectric.buildActivity(SavedVideoActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_no_video_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_video_list).getVisibility());
    }
}
