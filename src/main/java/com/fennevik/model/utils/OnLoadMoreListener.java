package com.fennevik.model.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when scrolling of a list with a LinearLayoutManager stops with its last item
 * shown.
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int count = manager.getItemCount();
            if (count > 0 && manager.findLastVisibleItemPosition() == count - 1) {
                onLoadMore();
            }
        }
    }

    public abstract void onLoadMore();
}
