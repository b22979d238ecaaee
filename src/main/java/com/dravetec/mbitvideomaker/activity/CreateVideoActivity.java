/*
 * Shows video effects from a remote service in a two-column staggered grid, with Popular and
 * Newest tabs, and loads further pages as the user scrolls to the end. onCreate wires the views,
 * registers a connectivity listener, writes a watermark image to the app's data directory if it is
 * absent, may ask the service for the latest release, and starts the first load. Both fetch
 * methods share isFetching so that only one list request runs at a time. Each also captures
 * listType so that a response arriving after a tab switch reloads the current tab instead of
 * filling the grid. When the device is offline and the grid is empty, a no-internet layout
 * replaces the list, and regaining the connection triggers a fresh load.
 */
package com.dravetec.mbitvideomaker.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.Service.ResponseData;
import com.dravetec.mbitvideomaker.Service.VideoStatusClient;
import com.dravetec.mbitvideomaker.Service.VideoStatusService;
import com.dravetec.mbitvideomaker.adapter.VideoListAdapter;
import com.dravetec.mbitvideomaker.custom.VideoThemeItemDecoration;
import com.dravetec.mbitvideomaker.mApplication;
import com.dravetec.mbitvideomaker.modalclass.EffectClass;
import com.dravetec.mbitvideomaker.modalclass.WhatsNewObject;
import com.dravetec.mbitvideomaker.utils.BaseActivity;
import com.dravetec.mbitvideomaker.utils.EndlessOnScrollListener;
import com.dravetec.mbitvideomaker.utils.Utils;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateVideoActivity extends BaseActivity implements InternetConnectivityListener {
    /**
     * Besides showing the items, its item count serves as the paging offset for the next request.
     */
    VideoListAdapter homeVideoListAdapter;
    RecyclerView frameListRecyclerView;
    RelativeLayout noInternetLayout;
    LinearLayout popularFrameLayout;
    TextView popularTextView;
    LinearLayout newestFrameLayout;
    TextView newestTextView;
    LinearLayout progressContainer;
    /**
     * Holds only the most recent page received; the adapter keeps the accumulated list.
     */
    List<EffectClass> effectList = new ArrayList<>();
    /**
     * Set from whether the last successful page had any items; while false, reaching the end of
     * the scroll requests nothing.
     */
    boolean hasMoreContents = true;
    /**
     * Set before a request is enqueued and cleared in both callbacks, so a fetch started while
     * another is pending returns without doing anything.
     */
    boolean isFetching = false;
    /**
     * The active tab's integer code, which is sent to the service as the list type; the screen
     * starts on Popular.
     */
    int listType = VideoListType.POPULAR.getValue();

    /**
     * Maps each tab to the integer code the service expects: NEWEST is 1 and POPULAR is 2.
     */
    public enum VideoListType {
        NEWEST(1),
        POPULAR(2);

        private final int value;

        VideoListType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    RelativeLayout btn_back;
    Dialog whatsNewDialog;
    TextView whatsNewTextView,versionNameTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createvideo_activity);
        SavedVideoActivity.isCheckActivity = false;
        frameListRecyclerView = findViewById(R.id.rv_frame_list);
        newestFrameLayout = findViewById(R.id.fl_newest);
        newestTextView = findViewById(R.id.tv_newest);
        noInternetLayout = findViewById(R.id.rv_no_internet);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        popularFrameLayout = findViewById(R.id.fl_popular);
        popularTextView = findViewById(R.id.tv_popular);
        progressContainer = findViewById(R.id.lv_progress_container);
        // Built once here; callLatestVersionAPI only fills in its text and shows it.
        whatsNewDialog = new Dialog(this);
        whatsNewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        whatsNewDialog.setContentView(R.layout.dialog_whats_new);
        whatsNewTextView = whatsNewDialog.findViewById(R.id.txt_whats_new);
        versionNameTextView = whatsNewDialog.findViewById(R.id.txt_version_name);
        // Registered before the adapter exists (it is created at setVideoListRecyclerViewAdapter),
        // which is why onInternetConnectivityChanged checks the adapter for null; it is
        // unregistered in onDestroy.
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);


        // Catches Throwable, not just IOException, so that any failure while decoding or writing
        // the watermark still lets the rest of setup run.
        try {
            addAppImageToDirectory();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        callLatestVersionAPI();
        // Creates the adapter and makes the first request; the tab listeners below rely on the
        // adapter existing.
        setVideoListRecyclerViewAdapter();

        popularFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the active tab does nothing. listType changes before the fetch, so if a
                // request is already in flight the fetch call is skipped, and that request's
                // callback sees the mismatch and reloads this tab.
                if (listType != VideoListType.POPULAR.getValue()) {
                    listType = VideoListType.POPULAR.getValue();
                    popularTextView.setTextColor(ContextCompat.getColor(mApplication.getContext(), R.color.colorYellow));
                    newestTextView.setTextColor(ContextCompat.getColor(mApplication.getContext(), R.color.colorWhite));
                    fetchEffectsList(true);
                }
            }
        });

        newestFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listType != VideoListType.NEWEST.getValue()) {
                    listType = VideoListType.NEWEST.getValue();
                    newestTextView.setTextColor(ContextCompat.getColor(mApplication.getContext(), R.color.colorYellow));
                    popularTextView.setTextColor(ContextCompat.getColor(mApplication.getContext(), R.color.colorWhite));
                    fetchEffectsList(true);
                }
            }
        });
    }

    public void setVideoListRecyclerViewAdapter() {
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        frameListRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        homeVideoListAdapter = new VideoListAdapter(CreateVideoActivity.this, false);
        frameListRecyclerView.addItemDecoration(new VideoThemeItemDecoration(mApplication.getContext(), 8));
        frameListRecyclerView.setAdapter(homeVideoListAdapter);
        frameListRecyclerView.setItemAnimator(null);
        // Scrolling to the end appends the next page through fetchEffectsList2, but only while the
        // last page was non-empty.
        frameListRecyclerView.addOnScrollListener(new EndlessOnScrollListener() {
            @Override
            public void onScrolledToEnd() {
                if (hasMoreContents) {
                    fetchEffectsList2(false);
                }
            }
        });

        // refresh is true here, so the offset is null and the progress view is shown for the first
        // page.
        fetchEffectsList(true);
    }

    public void setProgressView() {
            progressContainer.setVisibility(View.VISIBLE);
    }

    public void hiderProgressView() {
            progressContainer.setVisibility(View.GONE);
    }

    /**
     * Appends the next page: the offset is always the adapter's current count, or null when the
     * adapter is empty, and refresh only decides whether the progress view is shown. For example,
     * with 20 items loaded the request asks for 10 items starting at offset 20.
     */
    public void fetchEffectsList2(boolean refresh) {
        if (Utils.isConnectingToInternet(CreateVideoActivity.this)) {
            if (!isFetching) {
                if (refresh || homeVideoListAdapter.getItemCount() == 0) {
                    setProgressView();
                }
                isFetching = true;
                Integer offset = null;
                if (homeVideoListAdapter.getItemCount() != 0) {
                    offset = homeVideoListAdapter.getItemCount();
                }
                final int requestType = listType;
                VideoStatusService videoStatusService = VideoStatusClient.getClient().create(VideoStatusService.class);
                // Arguments are the offset, a page size of 10, the list type code and a final
                // null.
                Call<ResponseData<List<EffectClass>>> call = videoStatusService.getEffectsList(offset, 10, listType, null);
                call.enqueue(new Callback<ResponseData<List<EffectClass>>>() {
                    @Override
                    public void onResponse(Call<ResponseData<List<EffectClass>>> call, Response<ResponseData<List<EffectClass>>> response) {
                        try {
                            hiderProgressView();
                            // The flag is cleared before the tab check so that the reload below is
                            // not blocked by this finished request.
                            isFetching = false;
                            // A tab switched while this page was on its way: load the new tab instead.
                            if (requestType != listType) {
                                fetchEffectsList(true);
                                return;
                            }
                            if (response.isSuccessful()) {
                                // A successful response brings the grid back if the offline branch
                                // had hidden it.
                                if (frameListRecyclerView.getVisibility() == View.GONE) {
                                    frameListRecyclerView.setVisibility(View.VISIBLE);
                                    noInternetLayout.setVisibility(View.GONE);
                                }
                                // An empty page marks the end of the list; that empty page is
                                // still passed to addToVideoList.
                                boolean initResult = !response.body().getData().isEmpty();
                                hasMoreContents = initResult;
                                effectList = response.body().getData();
                                homeVideoListAdapter.addToVideoList(effectList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseData<List<EffectClass>>> call, Throwable t) {
                        hiderProgressView();
                        isFetching = false;
                        // Without a tab switch, a failure changes nothing else, so hasMoreContents
                        // keeps its value and the next scroll to the end tries again.
                        if (requestType != listType) {
                            fetchEffectsList(true);
                        }
                    }
                });
            }

        } else {
            // Offline with items already shown, the grid stays visible; the no-internet layout
            // appears only when there is nothing to show.
            if (homeVideoListAdapter.getItemCount() <= 0) {
                frameListRecyclerView.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With refresh true the offset is null, so the service returns the first page of the current
     * tab. With refresh false it behaves like fetchEffectsList2 and uses the adapter count as the
     * offset.
     */
    public void fetchEffectsList(boolean refresh) {
        if (Utils.isConnectingToInternet(CreateVideoActivity.this)) {
            if (!isFetching) {
                if (refresh || homeVideoListAdapter.getItemCount() == 0) {
                    setProgressView();
                }
                isFetching = true;
                Integer offset = null;
                if (!refresh) {
                    if (homeVideoListAdapter.getItemCount() != 0) {
                        offset = homeVideoListAdapter.getItemCount();
                    }
                }
                final int requestType = listType;
                VideoStatusService videoStatusService = VideoStatusClient.getClient().create(VideoStatusService.class);
                Call<ResponseData<List<EffectClass>>> call = videoStatusService.getEffectsList(offset, 10, listType, null);
                call.enqueue(new Callback<ResponseData<List<EffectClass>>>() {
                    @Override
                    public void onResponse(Call<ResponseData<List<EffectClass>>> call, Response<ResponseData<List<EffectClass>>> response) {
                        try {
                            hiderProgressView();
                            isFetching = false;
                            // A tab switched while this page was on its way: load the new tab instead.
                            if (requestType != listType) {
                                fetchEffectsList(true);
                                return;
                            }
                            if (response.isSuccessful()) {
                                if (frameListRecyclerView.getVisibility() == View.GONE) {
                                    frameListRecyclerView.setVisibility(View.VISIBLE);
                                    noInternetLayout.setVisibility(View.GONE);
                                }
                                boolean initResult = !response.body().getData().isEmpty();
                                hasMoreContents = initResult;
                                effectList = response.body().getData();
                                // A non-empty page replaces the adapter's contents. An empty page
                                // goes to addToVideoList rather than replacing the current items,
                                // and hasMoreContents becomes false.
                                if (initResult) {
                                    homeVideoListAdapter.replaceVideoList(effectList);
                                } else {
                                    homeVideoListAdapter.addToVideoList(effectList);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseData<List<EffectClass>>> call, Throwable t) {
                        hiderProgressView();
                        isFetching = false;
                        // After a tab switch during a failed request, the current tab is loaded
                        // afresh.
                        if (requestType != listType) {
                            fetchEffectsList(true);
                        }
                    }
                });
            }

        } else {
            if (homeVideoListAdapter.getItemCount() <= 0) {
                frameListRecyclerView.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks for the latest release at most about once a day, as gated by checkLatestVersionTime,
     * and shows the dialog only when the reported version number is greater than 1. Failures are
     * ignored.
     */
    public void callLatestVersionAPI(){
        if (checkLatestVersionTime()) {
            VideoStatusService videoStatusService = VideoStatusClient.getClient().create(VideoStatusService.class);
            Call<ResponseData<WhatsNewObject>> call = videoStatusService.getLatestRelease();
            call.enqueue(new Callback<ResponseData<WhatsNewObject>>() {
                @Override
                public void onResponse(Call<ResponseData<WhatsNewObject>> call, Response<ResponseData<WhatsNewObject>> response) {
                    try {
                        // A missing body or missing data throws here; the exception is caught and
                        // no dialog is shown.
                        if (1 < response.body().getData().getVersion()) {
                                    whatsNewTextView.setText(response.body().getData().getWhats_new());
                                    versionNameTextView.setText(response.body().getData().getVersion_name() + " " + getString(R.string.new_version_available));
                                    whatsNewDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ResponseData<WhatsNewObject>> call, Throwable t) {
                }
            });
        }
    }

    /**
     * The first call, when no time is stored, only records the current time and returns false.
     * Later calls return true, and store the new time, only when more than 24 whole hours have
     * passed. toHours truncates, so a stored time of 10:00 gives 24 at 10:30 the next day, which
     * returns false, and 25 at 11:00, which returns true.
     */
    public boolean checkLatestVersionTime() {
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting and then parsing the current time drops milliseconds, so both dates are
            // compared at the same one-second precision.
            String currentTime = sdf.format(cal.getTime());
            if (accountProvider.getCheckAppVersionTime() == "") {
                accountProvider.setCheckAppVersionTime(currentTime);
                return false;
            } else {
                Date d1 = sdf.parse(currentTime);
                Date d2 = sdf.parse(accountProvider.getCheckAppVersionTime());
                long differenceInHours = TimeUnit.MILLISECONDS.toHours(d1.getTime() - d2.getTime());
                if (24 >= differenceInHours) {
                    return false;
                } else {
                    accountProvider.setCheckAppVersionTime(currentTime);
                    return true;
                }
            }
        } catch (Exception e) {
            // A stored value that cannot be parsed, or any other error, counts as "not yet due",
            // so no request is made.
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityListener(this);
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            // The listener can fire before the adapter is created. A restored connection reloads
            // only when the grid is empty, so items already shown are not replaced.
            if (homeVideoListAdapter != null){
                if(homeVideoListAdapter.getItemCount() == 0){
                    fetchEffectsList(true);
                }
            }
        }
    }
    /**
     * Writes the musicalwatermark drawable, scaled to 100 by 100 pixels without filtering, as a
     * PNG at the data directory path joined with the app_mark string. Because it runs only when
     * that file does not exist, the image is written once and reused afterwards.
     */
    public void addAppImageToDirectory() {
        boolean fileExist = new File(Utils.getDataDirectoryPath(CreateVideoActivity.this) + getString(R.string.app_mark)).exists();
        if(!fileExist) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.musicalwatermark);
            Bitmap bitmap = Bitmap.createScaledBitmap(bmp, 100, 100, false);
            // try-with-resources closes the stream even when compress or flush throws; an
            // IOException is only printed, so no image is written but onCreate continues.
            try (FileOutputStream out = new FileOutputStream(Utils.getDataDirectoryPath(CreateVideoActivity.this) + getString(R.string.app_mark))) {
                // The quality value 100 has no effect on PNG output, because the format is
                // lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
