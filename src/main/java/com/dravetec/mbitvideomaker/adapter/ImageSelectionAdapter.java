/*
 * Shows the effect's images as 80dp squares loaded with Glide. A tap is reported to
 * EditVideoActivity through clickedOnImageSelectionAdapter with the cell's current position. The
 * list starts empty and only changes through setImages.
 */
package com.dravetec.mbitvideomaker.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravetec.mbitvideomaker.activity.EditVideoActivity;
import com.dravetec.mbitvideomaker.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One cell per image of the effect; a tap asks the editor to replace that image.
 */
public class ImageSelectionAdapter extends RecyclerView.Adapter<ImageSelectionAdapter.ImageHolder> {
    private final EditVideoActivity activity;
    private List<String> images = new ArrayList<>();

    public ImageSelectionAdapter(EditVideoActivity activity) {
        this.activity = activity;
    }

    public void setImages(List<String> images) {
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // setImages is called again.
        this.images = new ArrayList<>(images);
        // Every cell is rebound, since there is no per-item change notice.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = Utils.dpToPx(activity, 80);
        ImageView imageView = new ImageView(activity);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(8, 8, 8, 8);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageHolder holder, int position) {
        // Each entry must be a file path. Glide loads the image in the background and sets it when
        // ready.
        Glide.with(activity).load(new File(images.get(position))).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, not captured at bind, so it stays correct
                // after inserts or removals.
                activity.clickedOnImageSelectionAdapter(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
