/*
 * Adds the same spacing on all four sides of every RecyclerView item, so neighbouring items end up
 * twice that space apart while the outer edges get it once.
 */
package com.dravetec.mbitvideomaker.custom;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VideoThemeItemDecoration extends RecyclerView.ItemDecoration
{
    /**
     * Used directly as a pixel offset, with no dp conversion here.
     */
    private int mSpace;

    public VideoThemeItemDecoration(Context context, int space)
    {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.left = mSpace;
        outRect.right = mSpace;
        outRect.bottom = mSpace;
        outRect.top = mSpace;
    }
}
