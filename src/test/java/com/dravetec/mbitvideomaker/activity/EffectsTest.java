/*
 * Runs the effect flow end to end under Robolectric: the list pages in from a stub server serving
 * stubs/server, tapping an effect downloads it and opens the editor, an image is swapped through
 * picker and crop, a song is picked and trimmed, and the rendered video is checked with ffprobe.
 * Separately built screens are chained by hand, passing started intents and results between them.
 * Each test gets its own server with the JVM's HTTP proxy pointed at it, and waits through
 * idleUntil until a condition on the activity holds.
 */
package com.dravetec.mbitvideomaker.activity;

import static com.dravetec.mbitvideomaker.Stub.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.mbitvideomaker.QueryProvider;
import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.Start_Activity;
import com.dravetec.mbitvideomaker.Stub;
import com.dravetec.mbitvideomaker.adapter.VideoListAdapter;
import com.google.android.exoplayer2.Player;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stub.start(new File("stubs/server"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs ffmpeg with -y so existing outputs are overwritten and -nostdin so it never reads
     * input, placing those three words before args. Output and errors share one pipe that is read
     * to the end before waitFor, since an undrained pipe can stall the process; any nonzero exit
     * fails the test.
     */
    static Process ffmpeg(String... args) throws Exception {
        String[] command = new String[args.length + 3];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-nostdin";
        System.arraycopy(args, 0, command, 3, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return process;
    }

    static String probe(String path) throws Exception {
        // Prints each stream's codec type, one per line, then the container duration, with csv=p=0
        // dropping section names, so a 5 s video with sound reads like "video\naudio\n5.0...".
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration", "-of", "csv=p=0", path).start();
        return new String(process.getInputStream().readAllBytes()).trim();
    }

    private static String name(VideoListAdapter adapter, int position) {
        return adapter.effectList.get(position).getName();
    }

    private static void scrollToEnd(CreateVideoActivity activity) throws Exception {
        ((RecyclerView) activity.findViewById(R.id.rv_frame_list)).scrollBy(0, 100000);
        Thread.sleep(300);
        // The scroll leaves the list at its bottom, which starts the next page fetch; isFetching
        // clearing marks that page settled.
        idleUntil(() -> !activity.isFetching);
    }

    private static CreateVideoActivity loadedList() throws Exception {
        CreateVideoActivity activity = Robolectric.buildActivity(CreateVideoActivity.class).setup().get();
        // Ready means the first page of 10 is shown and no fetch is running, so later steps don't
        // race a request still in flight.
        idleUntil(() -> activity.homeVideoListAdapter.getItemCount() == 10 && !activity.isFetching);
        return activity;
    }

    @Test
    public void listsPopularPagesEndlesslyThenNewestAndShowsWhatsNew() throws Exception {
        String dayAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L));
        // A version-check stamp 25 hours old is stored before the screens open, so the list runs
        // its version check and shows the "1.0.4 is available" dialog awaited below.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("check_app_version_time", dayAgo).commit();
        Start_Activity home = Robolectric.buildActivity(Start_Activity.class).setup().get();
        home.findViewById(R.id.btn_create_video).performClick();
        assertEquals(CreateVideoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        CreateVideoActivity activity = loadedList();
        VideoListAdapter adapter = activity.homeVideoListAdapter;
        assertEquals("Birthday Pop", name(adapter, 0));
        assertEquals("City Night", name(adapter, 1));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Musical Bit/musicalwatermark.png").exists());

        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1.0.4 is available", activity.versionNameTextView.getText().toString());

        scrollToEnd(activity);
        // The second page adds 4 items, 10 + 4 = 14, and hasMoreContents stays true; the next
        // scroll adds nothing and turns it false, so a short page alone does not end paging.
        assertEquals(14, adapter.getItemCount());
        assertTrue(activity.hasMoreContents);
        scrollToEnd(activity);
        assertEquals(14, adapter.getItemCount());
        assertFalse(activity.hasMoreContents);

        activity.findViewById(R.id.fl_newest).performClick();
        idleUntil(() -> !activity.isFetching);
        // The newest tab replaces the list with its own first page of 10 instead of appending.
        assertEquals(10, adapter.getItemCount());
        assertEquals("Party Lights", name(adapter, 0));
        assertEquals("Rainy Day", name(adapter, 1));
    }

    @Test
    public void tabSwitchDuringPageFetchLoadsNewTabAndFailedFetchHidesProgress() throws Exception {
        CreateVideoActivity activity = loadedList();
        ((RecyclerView) activity.findViewById(R.id.rv_frame_list)).scrollBy(0, 100000);
        // The popular page fetch is still running when the tab changes; the newest tab's page must
        // end up shown, not the late popular page added to it.
        assertTrue(activity.isFetching);
        activity.findViewById(R.id.fl_newest).performClick();
        idleUntil(() -> !activity.isFetching);
        assertEquals(10, activity.homeVideoListAdapter.getItemCount());
        assertEquals("Party Lights", name(activity.homeVideoListAdapter, 0));

        server.stop();
        activity.findViewById(R.id.fl_popular).performClick();
        // With the server stopped the fetch fails; progress shows as it starts and must hide again
        // once isFetching clears.
        assertEquals(View.VISIBLE, activity.progressContainer.getVisibility());
        idleUntil(() -> !activity.isFetching);
        assertEquals(View.GONE, activity.progressContainer.getVisibility());
    }

    @Test
    public void offlineShowsNoInternetThenLoadsWhenConnectionReturnsWithoutRewritingWatermark() throws Exception {
        File watermark = new File(musicalBit(), "musicalwatermark.png");
        watermark.getParentFile().mkdirs();
        assertTrue(watermark.createNewFile());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus a connectivity broadcast puts the screen in its no-internet
        // state; the empty watermark made above shows nothing was written over it.
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        CreateVideoActivity activity = Robolectric.buildActivity(CreateVideoActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_no_internet).getVisibility());
        assertEquals(0, watermark.length());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Restoring wifi and broadcasting again makes the already-open screen load its first page
        // and hide the no-internet view.
        idleUntil(() -> activity.homeVideoListAdapter.getItemCount() == 10);
        assertEquals(View.GONE, activity.findViewById(R.id.rv_no_internet).getVisibility());
    }

    private static File musicalBit() {
        return new File(Environment.getExternalStorageDirectory(), "Musical Bit");
    }

    /** Taps the first effect and returns the editor it opens, its images loaded. */
    private static ActivityController<EditVideoActivity> openFirstEffect() throws Exception {
        CreateVideoActivity list = loadedList();
        RecyclerView grid = list.findViewById(R.id.rv_frame_list);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_theme_image).performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(EditVideoActivity.class.getName(), next[0].getComponent().getClassName());

        // A second tap, with the effect already fetched, must again open the editor; the editor
        // itself is built from the first tap's intent.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_theme_image).performClick();
        assertEquals(EditVideoActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        ActivityController<EditVideoActivity> editor = Robolectric.buildActivity(EditVideoActivity.class, next[0]).setup();
        idleUntil(() -> editor.get().imageSelectionAdapter.getItemCount() > 0);
        return editor;
    }

    @Test
    public void tappingEffectDownloadsItOnceAndOpensEditorWithOneCellPerImage() throws Exception {
        EditVideoActivity editor = openFirstEffect().get();
        File folder = new File(musicalBit(), "birthday_pop");
        assertTrue(new File(folder, "system_log.json").exists());
        // Birthday Pop, first in the list, unpacks into birthday_pop with system_log.json and
        // gives three image cells.
        assertEquals(3, editor.imageSelectionAdapter.getItemCount());
    }

    /** The device's one song and one image, as MediaStore answers them. */
    public static class Songs extends QueryProvider {
        /**
         * Static because Robolectric creates the provider itself; each test sets these before the
         * app reaches the provider.
         */
        static String path;
        static File image;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The values "Tone", the song path, 8000 and "Tests" fill the requested projection by
            // position, so the app's audio query must ask for four columns.
            cursor.addRow(new Object[]{"Tone", path, 8000, "Tests"});
            return cursor;
        }
    }

    private static void deliver(Activity from, Activity to) {
        // Gives to the result code and data that from finished with, answering to's next request
        // for a result, since the two screens were built apart and are not linked.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void editorReplacesImagePicksMusicRendersBothPassesAndOpensShare() throws Exception {
        EditVideoActivity editor = openFirstEffect().get();
        Songs.image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 400x400 solid red PNG made with ffmpeg is the image the provider serves.
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=400x400", "-frames:v", "1", Songs.image.getPath());
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Songs.class).create(info);
        editor.imageSelectionRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Peeked, not taken, so the crop request stays queued for deliver to answer with whatever
        // result the crop screen set after create.
        Intent cropRequest = shadowOf(editor).peekNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest).create().get();
        deliver(crop, editor);
        assertTrue(editor.imageArray.get(1).endsWith("image1.png"));
        // The cropped image is stored as image1.png for cell 1 and decodes 225 px high from the
        // 400x400 source.
        assertEquals(225, BitmapFactory.decodeFile(editor.imageArray.get(1)).getHeight());

        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.wav");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=8", song.getPath());
        Songs.path = song.getPath();
        editor.musicFramelayout.performClick();
        Intent audioRequest = shadowOf(editor).peekNextStartedActivityForResult().intent;
        // The 5 s asked here matches the 00:05 trim end and the 5.0 s duration ffprobe reports
        // below.
        assertEquals(5, audioRequest.getIntExtra("DURATION", 0));
        AudioListActivity audio = Robolectric.buildActivity(AudioListActivity.class, audioRequest).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) audio.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(list, 0, 0);
        idleUntil(() -> audio.getSupportFragmentManager().findFragmentByTag("audio_cut") != null);
        Dialog sheet = ((com.google.android.material.bottomsheet.BottomSheetDialogFragment) audio.getSupportFragmentManager().findFragmentByTag("audio_cut")).getDialog();
        assertEquals("00:05", ((TextView) sheet.findViewById(R.id.tv_cut_end)).getText().toString());
        sheet.findViewById(R.id.bt_trim).performClick();
        deliver(audio, editor);
        assertEquals("0", editor.startTime);
        assertEquals(song.getPath(), editor.selectedAudioClass.getAudioPath());

        editor.cv_next.performClick();
        Intent[] share = new Intent[1];
        // Each started intent is taken in turn until one names a share screen; any others started
        // before it are discarded.
        idleUntil(() -> (share[0] = shadowOf(editor).getNextStartedActivity()) != null && String.valueOf(share[0].getComponent()).contains("ShareVideoActivity"));
        assertEquals(MusicBitShareVideoActivity.class.getName(), share[0].getComponent().getClassName());
        String video = share[0].getStringExtra("filepath");
        // Output goes to Musical Bit as musicaloutput, 8 digits, an underscore, 6 digits, then
        // .mp4.
        assertTrue(video.matches(".*/Musical Bit/musicaloutput\\d{8}_\\d{6}\\.mp4"));
        String streams = probe(video);
        assertTrue(streams, streams.startsWith("video\naudio\n5.0") || streams.startsWith("audio\nvideo\n5.0"));
        assertEquals("100", editor.txt_progess.getText().toString());
        assertEquals("Rendering Your Magical Video", editor.txt_msg.getText().toString());

        editor.onBackPressed();
        assertTrue(editor.goBackDialog.isShowing());
        editor.goBackDialog.findViewById(R.id.txt_yes).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void failedRenderOpensNoShareScreenAndClosingEditorReleasesPlayer() throws Exception {
        ActivityController<EditVideoActivity> controller = openFirstEffect();
        EditVideoActivity editor = controller.get();
        // ffmpeg.path is set to "false", a command that exits with status 1, and the render must
        // fail; cleared in finally since system properties persist across tests in the JVM.
        System.setProperty("ffmpeg.path", "false");
        try {
            editor.cv_next.performClick();
            idleUntil(() -> !editor.processDialog.isShowing());
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(editor).getNextStartedActivity());
            assertFalse(editor.isVideoCreated);
        } finally {
            System.clearProperty("ffmpeg.path");
        }

        boolean[] told = {false};
        // Records any state change so the test can tell whether the player still reports after its
        // activity is destroyed.
        editor.simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                told[0] = true;
            }
        });
        controller.pause().stop().destroy();
        told[0] = false;
        editor.simpleExoPlayer.setPlayWhenReady(true);
        assertFalse("a released player tells no listener", told[0]);
    }
}
