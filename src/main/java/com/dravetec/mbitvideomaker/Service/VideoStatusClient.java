package com.dravetec.mbitvideomaker.Service;

import android.os.Handler;
import android.os.Looper;

import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.mApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the video-status server, whose address is the string resource
 * video_status_base_url. Its callbacks run on the main thread.
 */
public class VideoStatusClient {
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(mApplication.getContext().getString(R.string.video_status_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
