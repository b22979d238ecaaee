/*
 * Fills a RecyclerView grid with either effect thumbnails or saved video files, chosen once by the
 * constructor flag. In effect mode, replaceVideoList and addToVideoList feed effectList; in saved
 * mode, replaceDownloadedVideoList feeds videosList. getItemCount and onBindViewHolder read only
 * the list that matches the flag. Each bind sizes the thumbnail to half the screen width less a
 * margin, derives its height from the source width, and loads the image with Glide. It also wires
 * a tap that hands the item to the hosting activity, which is cast to CreateVideoActivity or
 * SavedVideoActivity to match the mode.
 */
package com.dravetec.mbitvideomaker.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.activity.CreateVideoActivity;
import com.dravetec.mbitvideomaker.activity.SavedVideoActivity;
import com.dravetec.mbitvideomaker.custom.CustomTextView;
import com.dravetec.mbitvideomaker.modalclass.EffectClass;
import com.dravetec.mbitvideomaker.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyViewHolder> {

    /**
     * Effect items shown when isDownloadedActivity is false; it starts empty, so getItemCount
     * returns 0 before any data arrives.
     */
    public
    List<EffectClass> effectList = new ArrayList<>();
    Context context;
    /**
     * Set at construction, it selects which list backs the adapter and which activity type
     * receives taps.
     */
    boolean isDownloadedActivity = false;


    public
    VideoListAdapter(Context context, boolean isDownload) {
        this.context = context;
        isDownloadedActivity = isDownload;
    }

    @NonNull
    @Override
    public
    MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_adapter, parent, false));
    }

    @Override
    public
    void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        DisplayMetrics dm;
        int width;
        dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each column is half the display width minus 16dp converted to pixels, so two items fit
        // side by side. The metrics come from the hosting activity's window, so context has to be
        // an Activity.
        width = (dm.widthPixels / 2) - Utils.dpToPx((Activity) context, 16);
        ViewGroup.LayoutParams params = holder.effectImageView.getLayoutParams();

        if (!isDownloadedActivity) {
            final EffectClass effect = effectList.get(position);
            int videoHeight = getVideoHeight(effect.getWidth(), width);
            params.height = videoHeight;
            holder.effectImageView.setLayoutParams(params);
            // Effects whose width is 960 get the horizontal placeholder while loading; every other
            // width uses the main background drawable.
            if (effect.getWidth() == 960) {
                Glide.with(context).load(effect.getImage_url()).placeholder(R.drawable.horizontal_placeholder).into(holder.effectImageView);
            } else {
                Glide.with(context).load(effect.getImage_url()).placeholder(R.drawable.mainbg).into(holder.effectImageView);
            }
            holder.effectNameTextView.setText(effect.getName());
        } else {

            // A saved path carries no size data here, so the width is read from the video itself
            // and fed through the same height rule as effects.
            int videoWidth = Utils.getVideoWidth(videosList.get(position));
            int videoHeight = getVideoHeight(videoWidth, width);
            params.height = videoHeight;
            holder.effectImageView.setLayoutParams(params);
            Glide.with(context).load(videosList.get(position)).centerCrop().into(holder.effectImageView);
            // Saved videos have no name to show, so the title and its gradient overlay are hidden.
            holder.effectNameTextView.setVisibility(View.GONE);
            holder.effectGradientView.setVisibility(View.GONE);
        }

        holder.effectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View view) {
                // Dispatches on the same flag as binding: saved mode passes the file path with a
                // null effect, and effect mode passes the effect with an empty path.
                if (isDownloadedActivity) {
                    ((SavedVideoActivity) context).checkAndOpenVideoPlayerActivity(null, videosList.get(position));
                } else {
                    ((CreateVideoActivity) context).checkAndOpenVideoPlayerActivity(effectList.get(position), "");
                }
            }
        });

    }


    public
    void replaceVideoList(List<EffectClass> effectList) {
        // Keeps the caller's list object rather than copying it, so later addToVideoList calls
        // append into that same list.
        this.effectList = effectList;
        notifyDataSetChanged();
    }

    public
    void addToVideoList(List<EffectClass> effectList) {
        // Appends to the current list, then refreshes every row rather than only the inserted
        // range.
        this.effectList.addAll(effectList);
        notifyDataSetChanged();
    }


    /**
     * File paths shown when isDownloadedActivity is true.
     */
    public
    List<String> videosList = new ArrayList<>();

    public
    void replaceDownloadedVideoList(List<String> effectList) {
        this.videosList = effectList;
        notifyDataSetChanged();
    }

    @Override
    public
    int getItemCount() {
        if (isDownloadedActivity) {
            return videosList.size();
        } else {
            return effectList.size();
        }
    }

    /**
     * Holds the thumbnail, title and gradient views, looked up once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView effectImageView;
        CustomTextView effectNameTextView;
        View effectGradientView;

        MyViewHolder(View itemView) {
            super(itemView);
            effectImageView = itemView.findViewById(R.id.iv_theme_image);
            effectNameTextView = itemView.findViewById(R.id.tv_theme_name);
            effectGradientView = itemView.findViewById(R.id.gradient_view);
        }
    }

    /**
     * A source width of 540 makes the height 16/9 of the column width; any other width makes it
     * 9/16. Both use integer division, so a 500px column gives 888 or 281 pixels.
     */
    private
    int getVideoHeight(int videoWidth, int width) {
        int videoHeight;
        if (videoWidth == 540) {
            videoHeight = (width * 16) / 9;
        } else {
            videoHeight = (width * 9) / 16;
        }
        return videoHeight;
    }
}
