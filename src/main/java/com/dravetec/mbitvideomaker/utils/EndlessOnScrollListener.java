package com.dravetec.mbitvideomaker.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onScrolledToEnd() each time a scroll leaves the list unable to scroll further down.
 */
public abstract class EndlessOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!recyclerView.canScrollVertically(1)) {
            onScrolledToEnd();
        }
    }

    public abstract void onScrolledToEnd();
}
