package com.dravetec.mbitvideomaker.Service;

import com.dravetec.mbitvideomaker.modalclass.EffectClass;
import com.dravetec.mbitvideomaker.modalclass.WhatsNewObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The video-status API. A null query value is left out of the request.
 */
public interface VideoStatusService {

    /**
     * One page of effects: limit items from offset, in the order of type (1 newest, 2 popular).
     */
    @GET("effects")
    Call<ResponseData<List<EffectClass>>> getEffectsList(@Query("offset") Integer offset, @Query("limit") int limit, @Query("type") int type, @Query("category") String category);

    @GET("latest_release")
    Call<ResponseData<WhatsNewObject>> getLatestRelease();
}
