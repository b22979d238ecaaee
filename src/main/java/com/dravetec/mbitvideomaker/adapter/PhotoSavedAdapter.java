/*
 * Adapts two parallel arrays to a grid. Each cell is a full-width image 160dp high, loaded by
 * Glide from its path. The matching name becomes the cell's content description, which
 * accessibility services read.
 */
package com.dravetec.mbitvideomaker.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravetec.mbitvideomaker.utils.Utils;

import java.io.File;

/**
 * The saved photos grid: one square cell per image file, paths and names in the same order.
 */
public class PhotoSavedAdapter extends BaseAdapter {
    private final Activity activity;
    private final String[] paths;
    /**
     * Must hold at least as many entries as paths, since both arrays are read at the same index.
     */
    private final String[] names;

    public PhotoSavedAdapter(Activity activity, String[] paths, String[] names) {
        this.activity = activity;
        this.paths = paths;
        this.names = names;
    }

    @Override
    public int getCount() {
        // No listing (no photo folder) is an empty grid.
        return paths == null ? 0 : paths.length;
    }

    @Override
    public Object getItem(int position) {
        return paths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles the cell: only new cells get their layout and scale type, and later binds just
        // swap the image.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(activity, 160)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setContentDescription(names[position]);
        Glide.with(activity).load(new File(paths[position])).into(imageView);
        return imageView;
    }
}
