/*
 * Backs a RecyclerView with the shared list of slot paths, where an empty string marks a slot not
 * yet filled. Cells are built in code as 80dp squares; binding either shows the add icon or loads
 * the file with Glide. A tap is passed to the hosting activity, which must be a
 * MusicBitVideoPlayActivity, with the cell's current position.
 */
package com.dravetec.mbitvideomaker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravetec.mbitvideomaker.activity.MusicBitVideoPlayActivity;
import com.dravetec.mbitvideomaker.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * One cell per image slot of a MusicBit template: the cropped image, or an "add" sign while the
 * slot is empty. A tap asks the screen to pick an image from the gallery.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.SlotHolder> {
    private final Activity activity;
    /**
     * The caller's list is stored by reference, not copied, so changes made by the activity appear
     * after it notifies the adapter.
     */
    private final ArrayList<String> images;

    public ImageListAdapter(Activity activity, ArrayList<String> images) {
        this.activity = activity;
        this.images = images;
    }

    @NonNull
    @Override
    public SlotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = Utils.dpToPx(activity, 80);
        ImageView imageView = new ImageView(activity);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // These margins are raw pixels, unlike the size, which is converted from dp.
        params.setMargins(8, 8, 8, 8);
        imageView.setLayoutParams(params);
        imageView.setBackgroundColor(Color.DKGRAY);
        return new SlotHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final SlotHolder holder, int position) {
        String image = images.get(position);
        if (image.isEmpty()) {
            // The scale type is set on every bind because a recycled view keeps whatever it was
            // given last.
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            holder.imageView.setImageResource(android.R.drawable.ic_input_add);
        } else {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(activity).load(new File(image)).into(holder.imageView);
        }
        // The position is read when the cell is tapped, not when it is bound, so the slot stays
        // correct after items move. It can be NO_POSITION (-1) during a layout change.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MusicBitVideoPlayActivity) activity).goToGallery(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class SlotHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        SlotHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
