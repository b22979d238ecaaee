/*
 * Shows the videos found in the directory given by Utils.getExternalDirectoryPath in a two-column
 * staggered grid. onCreate builds the RecyclerView and its adapter first, and only then does
 * fetchDownloadedVideosList fill it, so the adapter exists before any fetch. One list object is
 * cleared and refilled on every fetch and handed to the adapter, and a result with code
 * DELETED_VIDEO triggers a fresh fetch.
 */
package com.dravetec.mbitvideomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.Start_Activity;
import com.dravetec.mbitvideomaker.adapter.VideoListAdapter;
import com.dravetec.mbitvideomaker.custom.VideoThemeItemDecoration;
import com.dravetec.mbitvideomaker.utils.BaseActivity;
import com.dravetec.mbitvideomaker.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class SavedVideoActivity extends BaseActivity {

    /**
     * onActivityResult reloads the list only for this request code together with RESULT_OK.
     */
    public static int DELETED_VIDEO = 12;
    RecyclerView downloadedVideoRecyclerView;
    VideoListAdapter downloadVideoAdapter;
    RelativeLayout videoErrorView, iv_back;
    Handler adHandler = new Handler();
    ArrayList<String> downloadedVideos = new ArrayList<>();
    public static boolean isCheckActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedvideo_activity);
        isCheckActivity=true;

        downloadedVideoRecyclerView = findViewById(R.id.rv_video_list);
        videoErrorView =  findViewById(R.id.rv_no_video_view);
        iv_back=findViewById(R.id.btn_back);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        setDownloadedVideoList();
        fetchDownloadedVideosList();
    }


    public void setDownloadedVideoList() {
        downloadedVideoRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        downloadVideoAdapter = new VideoListAdapter(SavedVideoActivity.this, true);
        // The decoration is added once here; running this method again would stack a second
        // decoration on the same RecyclerView.
        VideoThemeItemDecoration videoThemeItemDecoration = new VideoThemeItemDecoration(SavedVideoActivity.this, 8);
        downloadedVideoRecyclerView.addItemDecoration(videoThemeItemDecoration);
        downloadedVideoRecyclerView.setAdapter(downloadVideoAdapter);
    }

    public void fetchDownloadedVideosList() {
        // Clearing first stops a reload after a deletion from listing the same paths twice.
        downloadedVideos.clear();
        File directory = new File(Utils.getExternalDirectoryPath(this));
        File[] files = directory.listFiles();
        for (File file : files) {
            // Skip files too small to be a finished video
            if (Utils.isVideoFile(file.getPath()) && file.length() > 1024) {
                downloadedVideos.add(file.getPath());
            }
        }
        // With no matching files the error view replaces the list; otherwise the adapter's
        // contents are swapped for the new list.
        if (downloadedVideos.size() == 0) {
            videoErrorView.setVisibility(View.VISIBLE);
            downloadedVideoRecyclerView.setVisibility(View.GONE);
        } else {
            downloadVideoAdapter.replaceDownloadedVideoList(downloadedVideos);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both checks must pass, so a cancelled or unrelated result leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == DELETED_VIDEO) {
            fetchDownloadedVideosList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A null token removes every pending callback and message on this handler, so nothing
        // queued on it runs after the screen is gone.
        adHandler.removeCallbacksAndMessages(null);


    }


    @Override
    public void onBackPressed() {
        // Back starts the home and closes this screen, so repeated visits do not pile up.
        startActivity(new Intent(this, Start_Activity.class));
        finish();
    }
}
