/*
 * Lets the user adapt a downloaded effect template to their own photos, preview it, optionally add
 * music, and render a new video with FFmpeg. A background task reads the effect's folder into
 * shared fields: the preview video path, the editable image slots in imageArray, and the JSON
 * script in jsonObject. Once that task finishes, the player is sized and started. Tapping a slot
 * runs a pick-then-crop round trip that replaces that slot's path. The next button builds one
 * FFmpeg command from the script and the current images and audio, then runs a second watermark
 * pass on its output; only after that pass succeeds does isVideoCreated let the save screen open.
 */
package com.dravetec.mbitvideomaker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.gson.Gson;
import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.adapter.ImageSelectionAdapter;
import com.dravetec.mbitvideomaker.custom.CustomTextView;
import com.dravetec.mbitvideomaker.modalclass.AudioClass;
import com.dravetec.mbitvideomaker.modalclass.EffectClass;
import com.dravetec.mbitvideomaker.utils.BaseActivity;
import com.dravetec.mbitvideomaker.utils.JsonFileManager;
import com.dravetec.mbitvideomaker.utils.StringUtils;
import com.dravetec.mbitvideomaker.utils.Utils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcels;

public class EditVideoActivity extends BaseActivity {

    RelativeLayout playerParentLayout, videoPreviewLayout;
    RecyclerView imageSelectionRecyclerView;
    CardView playerParentCardView;
    LinearLayout cv_next;
    PlayerView playerView;
    ImageView musicFramelayout;
    SimpleExoPlayer simpleExoPlayer;
    TrackSelector trackSelector;
    Handler adHandler = new Handler();
    MediaSource mediaSource;
    /**
     * Crop aspect ratio handed to UCrop for every picked photo. It starts at 16:9 and only
     * setPlayerInPortrait switches it to 9:16, so crops match the player's shape.
     */
    float aspectX = 16, aspectY = 9;
    Handler backDialogHandler = new Handler();
    DefaultHttpDataSourceFactory dataSourceFactory;
    String videoName, directoryName;
    /**
     * Name of the effect's folder inside the data directory, taken from the asset name in the
     * background task. createVideo resolves the script's input file names against this folder.
     */
    String fileName = "";
    /**
     * Absolute paths of the editable image slots, filled in the background task from files whose
     * names contain "image". createVideo feeds entry i to the i-th "images" script entry, so this
     * list needs at least as many entries as that array.
     */
    public ArrayList<String> imageArray = new ArrayList<>();
    ExtractorsFactory extractorsFactory;
    ImageSelectionAdapter imageSelectionAdapter;
    FFmpeg ffmpeg;
    /* PlayBack parms */
    boolean isPlayerIsPlaying = true;
    /**
     * Set only when the watermark pass succeeds. While it is false the next button renders again;
     * once it is true the button opens the save screen instead.
     */
    public boolean isVideoCreated = false;
    /**
     * Window and position the player seeks to when its listeners are attached. The ended-state
     * handler resets the position to 0 so playback restarts from the beginning.
     */
    int currentWindow = 0;
    long playbackPosition = 0;

    /* PlayBack parms */

    String createdVideoPath2;
    /**
     * Destination of the watermark pass and the path handed to the save screen. It is set only in
     * the first pass's onSuccess, so it stays null until a render has got that far.
     */
    String finalVideoPath;
    File mainFile;
    /**
     * Music chosen on the audio list screen; null means no audio input. That choice selects the
     * script's "c" array instead of "p" in createVideo.
     */
    AudioClass selectedAudioClass;
    /**
     * Seek offset into the chosen music, placed after "-ss" just before the audio input so FFmpeg
     * skips that much of the track.
     */
    String startTime = "";
    /**
     * Extra keys under which onActivityResult reads the music start time and the parceled audio
     * choice.
     */
    public static String START_TIME = "start_time";
    public static String AUDIO_PATH = "audio_path";
    /**
     * Request code for the music screen, kept distinct from 1 (image picker) and
     * UCrop.REQUEST_CROP so onActivityResult can route each result.
     */
    public static int SELECT_MUSIC = 11;
    /**
     * Starts as the effect's URL and is replaced by a local "output.mp4" when the effect folder
     * holds one; setExoPlayer picks its data source from this value.
     */
    String videoUrl = "";

    /**
     * Length of the effect in seconds, overwritten by the effect's duration in the background
     * task. It divides FFmpeg's reported time to give percent progress, and it is passed to the
     * music screen.
     */
    int videoDuration = 23;

    /**
     * Render script parsed from the folder's "system_log" file. It stays null if no such file
     * exists or parsing fails, and createVideo then fails inside its try block and only logs.
     */
    JSONObject jsonObject;

    String createdVideoPath = "";




    EffectClass effectClass;
    /**
     * Slot the current pick/crop round trip will replace. It also names the crop output file, so
     * each slot has its own cached image.
     */
    private int tappedImageIndex = 0;

    /* PROCESS DIALOG */
    Dialog processDialog;
    /**
     * Text views inside the process dialog, which the FFmpeg progress callbacks update with a
     * stage message and a percentage.
     */
    CustomTextView txt_msg, txt_progess;
    Handler processDialogHandler = new Handler();
    /* PROCESS DIALOG */


    /* GO BACK DIALOG */
    Dialog goBackDialog;
    /* GO BACK DIALOG */

    @SuppressLint({"SetTextI18n", "WrongConstant"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The effect must arrive as a parceled extra; videoUrl starts from it and may later be
        // swapped for a local file by GetDataAsync.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editvideo_activity);

        // Keeps the display awake, since rendering can run for a long time while the user watches
        // the progress dialog.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        playerParentLayout = findViewById(R.id.rl_video_player);
        imageSelectionRecyclerView = findViewById(R.id.rv_image_selection);
        musicFramelayout = findViewById(R.id.musicFramelayout);
        playerParentCardView = findViewById(R.id.cv_player_parent);
        playerView = findViewById(R.id.pv_video_player);
        videoPreviewLayout = findViewById(R.id.rl_video_preview);
        cv_next = findViewById(R.id.cv_nextcreate);
        effectClass = Parcels.unwrap(getIntent().getParcelableExtra(StringUtils.EFFECT));
        videoUrl = effectClass.getVideo_url();

        // Both dialogs are built before any listener can show them. The FFmpeg binary load is
        // started before the user can press next.
        initProcessDialog();
        initWantToBackDialog();
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        loadFFMpegBinary();
        // The adapter must exist before GetDataAsync runs, because its onPostExecute pushes the
        // loaded images into it.
        setRecyclerViewAdapter();

        // load effect files and set up the player
        new GetDataAsync().execute();

        findViewById(R.id.ib_icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGoBackDialog();
            }
        });

        findViewById(R.id.bt_full_player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between play and pause on each tap, tracking the state in
                // isPlayerIsPlaying, which starts true because setExoPlayer begins playback.
                if (isPlayerIsPlaying) {
                    pauseVideoPlaying();
                } else {
                    playVideoPlaying();
                }
                isPlayerIsPlaying = !isPlayerIsPlaying;
            }
        });

        cv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button either renders or, after a successful render, opens the save
                // screen.
                if (isVideoCreated) {
                    openSaveActivity();
                } else {
                    createVideo();
                }
            }
        });
        musicFramelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAudioListActivity();
            }
        });

    }



    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback and shows the preview overlay whenever the activity leaves the
        // foreground.
        pauseVideoPlaying();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending callbacks on the three handlers so none run against a destroyed
        // activity, then frees the player.
        adHandler.removeCallbacksAndMessages(null);
        processDialogHandler.removeCallbacksAndMessages(null);
        backDialogHandler.removeCallbacksAndMessages(null);
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
    }

    /* setting layout params as per video size */

    public void setPlayerInPortrait() {
        // Sizes the player card for a 9:16 video from the screen height minus 254dp of surrounding
        // UI.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Example: a 2000 px tall screen where 254dp is 762 px gives height 1238 and width
        // 1238*9/16 = 696 with integer division.
        int height = displayMetrics.heightPixels - Utils.dpToPx(this, 254);
        int width = height * 9 / 16;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) playerParentCardView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        playerParentCardView.setLayoutParams(lp);
        playerParentCardView.setVisibility(View.VISIBLE);
        // Switches the crop ratio to portrait so photos cropped for slots fit the portrait video.
        aspectX = 9;
        aspectY = 16;
    }

    public void setPlayerInLandscape() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Width is the screen width minus 32dp of margins, and height follows 16:9. Example: 1080
        // px minus 96 px gives width 984 and height 984*9/16 = 553. The crop ratio keeps its 16:9
        // default.
        int width = displayMetrics.widthPixels - Utils.dpToPx(this, 32);
        int height = width * 9 / 16;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) playerParentCardView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        playerParentCardView.setLayoutParams(lp);
        playerParentCardView.setVisibility(View.VISIBLE);
    }

    /* setting layout params as per video size */

    /* image array adapter recycler view */
    public void setRecyclerViewAdapter() {
        // Horizontal strip of image slots; the adapter receives this activity so it can reach it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageSelectionRecyclerView.setLayoutManager(linearLayoutManager);
        imageSelectionAdapter = new ImageSelectionAdapter(this);
        imageSelectionRecyclerView.setAdapter(imageSelectionAdapter);
    }
    /* image array adapter recycler view */

    /* loading ffmpeg binary */
    public void loadFFMpegBinary() {
        // Asks the FFmpeg library to load its binary. Success and failure are only logged, and an
        // unsupported device is caught and logged.
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    Log.e("Sucess to Load Libarary", "sdsf");
                }

                @Override
                public void onFailure() {
                    Log.e("Fail to Load Libarary", "sdsf");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Log.e("Fail to Load Libarary", "" + e);
        }
    }

    /* loading ffmpeg binary */

    /* opening audio list */
    public void openAudioListActivity() {
        Intent intent = new Intent(EditVideoActivity.this, AudioListActivity.class);
        // The music screen receives the effect length in seconds under "DURATION".
        intent.putExtra("DURATION",videoDuration);
        startActivityForResult(intent, SELECT_MUSIC);
    }

    /* opening audio list */


    /**
     * Play Video
     */
    public void playVideoPlaying() {
        if (simpleExoPlayer != null) {
            // Hides the preview overlay and starts playback; it does nothing before the player
            // exists.
            videoPreviewLayout.setVisibility(View.GONE);
            simpleExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Pause Video Playing
     */
    public void pauseVideoPlaying() {
        if (simpleExoPlayer != null) {
            // Shows the preview overlay over the video while playback is paused.
            videoPreviewLayout.setVisibility(View.VISIBLE);
            simpleExoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * onBack Pressed
     */
    @Override
    public void onBackPressed() {
        showGoBackDialog();
    }

    /**
     * Go back
     */
    public void goBackToActivity() {
        // Stops and releases the player before finishing so playback does not continue after the
        // screen closes.
        pauseVideoPlaying();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
        }
        finish();

    }

    /**
     * Setting up Exo player
     */
    @SuppressLint("SetTextI18n")
    public void setExoPlayer() {
        try {
            // The bandwidth meter always estimates 0, which the adaptive selector receives as its
            // bitrate estimate. If player creation throws, the exception is only logged.
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new BandwidthMeter() {
                @Override
                public long getBitrateEstimate() {
                    return 0;
                }
            });

            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        } catch (Exception exp_player) {

            Log.e("videoActivity", "exp_player" + exp_player.toString());
        }

        // The HTTP source uses "exoplayer_video" as its user agent and serves the remote case.
        dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        extractorsFactory = new DefaultExtractorsFactory();

        Uri videourl = Uri.parse(videoUrl);


        // A videoUrl that names an existing file is played through DefaultDataSourceFactory, which
        // reads local files; otherwise the HTTP factory streams the URL.
        File src = new File(videourl.toString());

        if (src.exists()) {
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                    this, "ua");

            // Create a extractor factory for parsing video

            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ExtractorMediaSource(videourl,
                    dataSourceFactory, extractorsFactory, null, null);
        } else {
            mediaSource = new ExtractorMediaSource(Uri.parse(videoUrl), dataSourceFactory, extractorsFactory, null, null);
        }

        playerView.setPlayer(simpleExoPlayer);
        // Prepares with position reset and state kept, loops the whole timeline, and starts at
        // once; listeners are attached afterwards.
        simpleExoPlayer.prepare(mediaSource, true, false);
        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        simpleExoPlayer.setPlayWhenReady(true);

        setExoPlayerListeners();
    }

    /**
     * Setting up Exo player listeners
     */
    public void setExoPlayerListeners() {
        simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.d("PlayerABC", "onTimelineChanged");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.d("PlayerABC", "onTracksChanged");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d("PlayerABC", "onLoadingChanged");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only STATE_ENDED acts: it seeks back to the start of currentWindow and resumes.
                // Only java.lang.Error is caught here.
                try {
                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            break;
                        case Player.STATE_IDLE:
                            break;
                        case Player.STATE_READY:
                            break;
                        // Rewinds to 0 and plays again whenever playback reports the end.
                        case Player.STATE_ENDED:
                            if (simpleExoPlayer != null) {
                                playbackPosition = 0;
                                simpleExoPlayer.seekTo(currentWindow, playbackPosition);
                                simpleExoPlayer.setPlayWhenReady(true);
                            }
                            break;
                    }
                } catch (java.lang.Error e) {
                    Log.e("ERROR", e.getMessage());
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.d("PlayerABC", "onRepeatModeChanged");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.d("PlayerABC", "onShuffleModeEnabledChanged");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("PlayerABC", "onPlayerError");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d("PlayerABC", "onPositionDiscontinuity");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.d("PlayerABC", "onPlaybackParametersChanged");
            }

            @Override
            public void onSeekProcessed() {
                Log.d("PlayerABC", "onSeekProcessed");
            }
        });
        // After adding the listener the player is seeked to the stored window and position and
        // prepared a second time with the same source.
        simpleExoPlayer.seekTo(currentWindow, playbackPosition);
        simpleExoPlayer.prepare(mediaSource, true, false);
    }

    /* Getting Images from recycler view selection*/
    public void clickedOnImageSelectionAdapter(int position) {
        // Records the slot first, because the picker and crop results arrive later with no slot
        // information of their own.
        tappedImageIndex = position;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent, "Select Picture"), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Request 1 is the image picker, whose URI starts a crop;
        // UCrop.REQUEST_CROP delivers the cropped file; SELECT_MUSIC delivers the start time and
        // audio choice.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                final Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    startCrop(selectedUri);
                } else {
                    Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            } else if (requestCode == SELECT_MUSIC) {
                // The music result replaces any earlier choice; the next render uses it.
                startTime = data.getStringExtra(START_TIME);
                selectedAudioClass = Parcels.unwrap(data.getParcelableExtra(AUDIO_PATH));
            }
        }
    }

    /* Cropping selected Images */
    public void startCrop(@NonNull Uri uri) {
        // Crop output goes to the cache directory as "image<slot>.png". For example slot 2 writes
        // "image2.png", and re-cropping that slot overwrites the same file.
        String destinationFileName = Utils.getCacheDirectoryPath(this);
        destinationFileName += "image" + tappedImageIndex + ".png";

        UCrop uCrop = UCrop.of(uri, Uri.parse(destinationFileName));
        // Locks the crop to the current player ratio, 16:9 or 9:16.
        uCrop.withAspectRatio(aspectX, aspectY);
        uCrop.start(EditVideoActivity.this);
    }

    private void handleCropResult(@NonNull Intent result) {
        // A null output URI leaves the slots unchanged. Otherwise the file is announced through
        // broadcastForFileSave and replaces the tapped slot.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            String pathString = resultUri.getPath();
            Utils.broadcastForFileSave(this, new File(pathString));

            // Remove then insert at the same index swaps the path in place and keeps the other
            // slots' order. tappedImageIndex must be below imageArray.size().
            imageArray.remove(tappedImageIndex);
            imageArray.add(tappedImageIndex, pathString);
            imageSelectionAdapter.setImages(imageArray);
        }
    }

    /* Cropping selected Images */


    public void createVideo() {
        // Assembles FFmpeg arguments in a fixed order: template inputs, image inputs, watermark
        // input, optional music, then the script's argument arrays, and finally encoder flags and
        // the output path. Any JSON or index error is caught and only logged, and in that case no
        // dialog appears and nothing runs.
        ArrayList<String> commands = new ArrayList<>();
        createdVideoPath = Utils.getOutputFileName(this);
        createdVideoPath2 = Utils.getOutputFileName(this);
        try {

            // Each template input contributes its prefix arguments, its file path inside the
            // effect folder, then its postfix arguments.
            JSONArray initial_inputs = jsonObject.getJSONArray("initial_inputs");

            for (int i = 0; i < initial_inputs.length(); i++) {
                JSONObject jsonObject0 = initial_inputs.getJSONObject(i);
                JSONArray prefix = jsonObject0.getJSONArray("prefix");

                if (prefix.length() > 0) {
                    for (int j = 0; j < prefix.length(); j++) {
                        commands.add(prefix.getString(j));
                    }
                }

                // Input files are resolved against the effect folder, for example data directory +
                // fileName + "/" + name.
                String path = Utils.getDataDirectoryPath(this) + fileName;


                String videoUrl = path + File.separator + jsonObject0.getString("name");
                commands.add(videoUrl);

                JSONArray postfix = jsonObject0.getJSONArray("postfix");
                if (postfix.length() > 0) {
                    for (int j = 0; j < postfix.length(); j++) {
                        commands.add(postfix.getString(j));
                    }
                }
            }

            // image inputs
            JSONArray imagesInitialInputs = jsonObject.getJSONArray("images");
            // Image inputs follow the same prefix, path, postfix layout, with the path taken from
            // the current slot list, so cropped replacements are used.
            for (int i = 0; i < imagesInitialInputs.length(); i++) {
                JSONObject jsonObjecti = imagesInitialInputs.getJSONObject(i);
                JSONArray imagePrefix = jsonObjecti.getJSONArray("prefix");

                if (imagePrefix.length() > 0) {
                    for (int j = 0; j < imagePrefix.length(); j++) {
                        commands.add(imagePrefix.getString(j));
                    }
                }
                // Pairs script entry i with slot i; a slot list shorter than the "images" array
                // throws and ends the render attempt.
                String filePath = imageArray.get(i);
                commands.add(filePath);
                JSONArray imagepostfix = jsonObjecti.getJSONArray("postfix");

                if (imagepostfix.length() > 0) {
                    for (int j = 0; j < imagepostfix.length(); j++) {
                        commands.add(imagepostfix.getString(j));
                    }
                }
            }


            // watermark image
            commands.add("-i");
            // The watermark file named by R.string.app_mark in the data directory is added as a
            // plain input after all images.
            String watermarkurl = Utils.getDataDirectoryPath(this) + getString(R.string.app_mark);
            commands.add(watermarkurl);


            // The music input comes last among inputs, with "-ss" before "-i" so the offset
            // applies to that input. Script arrays that refer to input indexes depend on this
            // order.
            if (selectedAudioClass != null) {

                commands.add("-ss");
                commands.add(startTime);

                commands.add("-i");
                String audio_Music = selectedAudioClass.getAudioPath();

                commands.add(audio_Music);
            }


            // Arrays m, r, n and o are always appended in this order, each element after mkString
            // token expansion.
            JSONArray m = jsonObject.getJSONArray("m");
            if (m.length() > 0) {
                for (int j = 0; j < m.length(); j++) {
                    commands.add(mkString(m.getString(j)));
                }
            }

            JSONArray r = jsonObject.getJSONArray("r");
            if (r.length() > 0) {
                for (int j = 0; j < r.length(); j++) {
                    commands.add(mkString(r.getString(j)));
                }
            }


            JSONArray n = jsonObject.getJSONArray("n");
            if (n.length() > 0) {
                for (int j = 0; j < n.length(); j++) {
                    commands.add(mkString(n.getString(j)));
                }
            }

            JSONArray o = jsonObject.getJSONArray("o");
            if (o.length() > 0) {
                for (int j = 0; j < o.length(); j++) {
                    commands.add(mkString(o.getString(j)));
                }
            }

            // Exactly one of "c" (no music) or "p" (with music) is appended, so the script can map
            // the music stream only when it exists.
            if (selectedAudioClass == null) {
                JSONArray c = jsonObject.getJSONArray("c");
                if (c.length() > 0) {
                    for (int j = 0; j < c.length(); j++) {
                        commands.add(mkString(c.getString(j)));
                    }
                }
            } else {
                JSONArray p = jsonObject.getJSONArray("p");
                if (p.length() > 0) {
                    for (int j = 0; j < p.length(); j++) {
                        commands.add(mkString(p.getString(j)));
                    }
                }
            }

            JSONArray g = jsonObject.getJSONArray("g");
            if (g.length() > 0) {
                for (int j = 0; j < g.length(); j++) {
                    commands.add(mkString(g.getString(j)));
                }
            }

            JSONArray d = jsonObject.getJSONArray("d");
            if (d.length() > 0) {
                for (int j = 0; j < d.length(); j++) {
                    commands.add(mkString(d.getString(j)));
                }
            }

            JSONArray f = jsonObject.getJSONArray("f");
            if (f.length() > 0) {
                for (int j = 0; j < f.length(); j++) {
                    commands.add(mkString(f.getString(j)));
                }
            }

            JSONArray l = jsonObject.getJSONArray("l");
            if (l.length() > 0) {
                for (int j = 0; j < l.length(); j++) {
                    commands.add(mkString(l.getString(j)));
                }
            }

            JSONArray q = jsonObject.getJSONArray("q");
            if (q.length() > 0) {
                for (int j = 0; j < q.length(); j++) {
                    commands.add(mkString(q.getString(j)));
                }
            }

            JSONArray s = jsonObject.getJSONArray("s");
            if (s.length() > 0) {
                for (int j = 0; j < s.length(); j++) {
                    commands.add(mkString(s.getString(j)));
                }
            }

            // Global headers and the ultrafast preset are always added after the script's
            // arguments.
            commands.add("-flags");
            commands.add("+global_header");

            commands.add("-preset:v");
            commands.add("ultrafast");
            // The first pass writes to createdVideoPath2, which is the input of the watermark
            // pass.
            commands.add(createdVideoPath2);

            Log.e("#DEBUG", "  FFMPEG  " + new Gson().toJson(commands));

            String[] array = commands.toArray(new String[commands.size()]);

            // The dialog is shown right after the command is handed to FFmpeg; the progress
            // callbacks then fill its text views, and failure or the watermark pass's success
            // dismisses it.
            execFFmpegBinary(array);

            showProcessDialog();
            pauseVideoPlaying();

        } catch (Exception exp) {
            // Render setup errors are only logged; the UI gives no feedback.
            Log.e("JSONParser>>>", Log.getStackTraceString(exp));
        }
    }

    /* expands the placeholder tokens of the effect script into ffmpeg keywords */
    public String mkString(String original) {
        // Each token is replaced everywhere in the string, in this order. For example "{dashcode}"
        // becomes "-map" and "{syscon}" becomes "concat". Text without tokens passes through
        // unchanged.
        String expanded = original.replace("{system}", "-filter_complex");
        expanded = expanded.replace("{systembeta}", "alphamerge");
        expanded = expanded.replace("{sarlog}", "setsar");
        expanded = expanded.replace("{alphaversion}", "zoompan");
        expanded = expanded.replace("{scancode}", "fade");
        expanded = expanded.replace("{syscon}", "concat");
        expanded = expanded.replace("{logdash}", "overlay");
        expanded = expanded.replace("{dashcode}", "-map");
        return expanded;
    }


    /**
     * Runs the first, effect-applying pass. Its success starts the watermark pass, so the two
     * passes always run in sequence. A command already running is caught and only logged.
     */
    public void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                   // On failure the dialog closes and isVideoCreated stays false, so pressing next
                   // builds and runs the command again.
                   processDialog.dismiss();
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onProgress(String message) {
                    // Reads the "time=" value from FFmpeg's progress line, made of digits, colons
                    // and dots, and expects hours:minutes:seconds.
                    Scanner scanner = new Scanner(message);
                    String time = scanner.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
                    if (time != null) {
                        String[] array = time.split(":");
                        if (videoDuration != 0) {
                            // Example: "time=00:00:11.50" with videoDuration 23 gives (0 + 0 +
                            // 11.5) / 23 = 0.5, then 50 percent. Values past the end are capped at
                            // 100.
                            float progress = (Integer.parseInt(array[0]) * 60 * 60 + Integer.parseInt(array[1]) * 60 + Float.parseFloat(array[2])) / videoDuration;
                            progress *= 100;
                            float progressInPercent = progress > 100 ? 100 : progress;
                            txt_progess.setText(Integer.toString((int) progressInPercent));
                            txt_msg.setText("Applying Effect on Photos");
                        }
                    }
                }

                @Override
                public void onStart() {
                    Log.e(" FFMPEG onStart :", "data");
                }

                @Override
                public void onSuccess(String s) {

                    // Builds a fresh output name from the current time in yyyyMMdd_HHmmss form,
                    // under "/Musical Bit/" in external storage, so each render gets a new file.
                    @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());


                    directoryName = "/Musical Bit/";
                    videoName = "musicaloutput" + timeStamp + ".mp4";
                    finalVideoPath = Environment.getExternalStorageDirectory().getPath() + directoryName + videoName;

                    String inputWatermark = Environment.getExternalStorageDirectory().getPath() + "/Musical Bit/musicalwatermark.png";

                    // Second pass overlays the watermark image from external storage at x 0, y 4
                    // on the first pass's output.
                    String[] watermarkCommand = {"-i", createdVideoPath2, "-i", inputWatermark, "-filter_complex", "overlay=0:4", finalVideoPath};

                    execFFmpegBinaryWaterrmark(watermarkCommand);

                }
            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            // A second command started while one runs is rejected by the library and only logged
            // here.
            Log.w("msg", "unused " + e.getMessage());
        }
    }

    /**
     * Runs the watermark pass; its progress text switches to the rendering message. Only its
     * onSuccess sets isVideoCreated.
     */
    public void execFFmpegBinaryWaterrmark(final String[] command) {
        Log.e("#DEBUG", "   execFFmpegBinaryWaterrmark:  start:  " + new Gson().toJson(command));
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e("#DEBUG", "execFFmpegBinaryWaterrmark Error: " + s);
                    // Failure logs FFmpeg's output and closes the dialog without marking the video
                    // as created.
                    processDialog.dismiss();
                }

                @Override
                public void onProgress(String message) {
                    Scanner scanner = new Scanner(message);
                    String time = scanner.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
                    if (time != null) {
                        String[] array = time.split(":");
                        if (videoDuration != 0) {
                            float progress = (Integer.parseInt(array[0]) * 60 * 60 + Integer.parseInt(array[1]) * 60 + Float.parseFloat(array[2])) / videoDuration;
                            progress *= 100;
                            float progressInPercent = progress > 100 ? 100 : progress;
                            txt_progess.setText(Integer.toString((int) progressInPercent));
                            txt_msg.setText("Rendering Your Magical Video");
                        }
                    }
                }

                @Override
                public void onStart() {
                    Log.e(" #DEBUG", "  execFFmpegBinaryWaterrmark onStart");
                }

                @Override
                public void onFinish() {
                    Log.e("#DEBUG", "   execFFmpegBinaryWaterrmark:  finished");

                    // Only a watermark pass that succeeded has a video to open.
                    if (isVideoCreated) {
                        openSaveActivity();
                    }
                }

                @Override
                public void onSuccess(String s) {
                    Log.e("#DEBUG", "   execFFmpegBinaryWaterrmark:  onSuccess");
                    // The flag is set before onFinish checks it, so a successful pass opens the
                    // save screen.
                    isVideoCreated = true;
                    processDialog.dismiss();

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("#DEBUG", "  unused " + e.getMessage());
        }
    }

    public void initProcessDialog() {
        // The dialog cannot be cancelled, so it stays up until an FFmpeg callback dismisses it.
        processDialog = new Dialog(this);
        processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        processDialog.setContentView(R.layout.dialog_creating_video);
        processDialog.setCancelable(false);
        txt_msg = processDialog.findViewById(R.id.txt_msg);
        txt_progess = processDialog.findViewById(R.id.txt_progess);

    }

    public void showProcessDialog() {
        processDialog.show();
    }

    public void initWantToBackDialog() {
        // The back dialog is also not cancelable, so only its yes and no buttons close it.
        goBackDialog = new Dialog(this);
        goBackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        goBackDialog.setContentView(R.layout.dialog_go_back);
        goBackDialog.setCancelable(false);
        CustomTextView txt_no = goBackDialog.findViewById(R.id.txt_no);
        // "No" closes the dialog and resumes playback that showGoBackDialog paused.
        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackDialog.dismiss();
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.setPlayWhenReady(true);
                }
            }
        });
        CustomTextView txt_yes = goBackDialog.findViewById(R.id.txt_yes);
        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Yes" stops and releases the player and finishes the activity.
                goBackDialog.dismiss();
                goBackToActivity();
            }
        });
    }

    public void showGoBackDialog() {
        // Playback is paused while the user decides. The preview overlay is not shown here.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
        }
        goBackDialog.show();
    }

    public void openSaveActivity() {
        // Stops any FFmpeg process still running before handing the effect and the final path to
        // checkAndOpenSavedVideoActivity.
        ffmpeg.killRunningProcesses();
        checkAndOpenSavedVideoActivity(effectClass, finalVideoPath);
    }


    /**
     * Reads the effect folder off the main thread, then sizes and starts the player on the main
     * thread. onPostExecute only runs after doInBackground has filled the shared fields.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetDataAsync extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // fileName and videoDuration are set before the folder check, so they hold effect
            // values even when the folder is missing.
            fileName = Utils.getFileNameFromPath(effectClass.getAsset_name());
            videoDuration = effectClass.getDuration();

            mainFile = new File(Utils.getDataDirectoryPath(EditVideoActivity.this) + fileName);

            // With no folder, imageArray stays empty, jsonObject stays null and videoUrl keeps the
            // effect's URL. The player still starts from onPostExecute.
            if (!mainFile.exists()) return null;

            File[] filesInside = mainFile.listFiles();
            if (filesInside.length > 0) {
                for (File file : filesInside) {
                    // Checks run in order per file. An exact "output.mp4" becomes the preview
                    // source, names containing "image" become slots in listFiles order, and names
                    // containing "system_log" are parsed as the script.
                    if (file.getName().equals("output.mp4")) {
                        videoUrl = file.getAbsolutePath();
                    } else if (file.getName().contains("image")) {
                        imageArray.add(file.getAbsolutePath());
                    } else if (file.getName().contains("system_log")) {
                        try {
                            // Any read or parse failure is caught and logged, leaving jsonObject
                            // null.
                            jsonObject = new JSONObject(JsonFileManager.readJsonFile(file.getAbsolutePath()));
                            Log.e("JSONObject", "" + jsonObject);
                        } catch (Throwable e) {
                            Log.e("JSONParser>>>", Log.getStackTraceString(e));
                        }
                    }
                }
            }
            return null;
        }

        /**
         * A width of 540 selects the portrait layout; any other width selects landscape.
         */
        @Override
        public void onPostExecute(Void aVoid) {

            // set player size as per ratio
            if (effectClass.getWidth() == 540) {
                setPlayerInPortrait();

            } else {
                setPlayerInLandscape();
            }

            // The player starts only after the folder scan, so a local "output.mp4" is preferred
            // over the remote URL.
            setExoPlayer(); // setup exo player

            // Slots are shown only when at least one image file was found.
            if (imageArray.size() > 0) {
                imageSelectionAdapter.setImages(imageArray);
            }
        }
    }

}
