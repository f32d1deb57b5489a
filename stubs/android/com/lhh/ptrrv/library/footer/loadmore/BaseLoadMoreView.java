// Stand-in for BaseLoadMoreView of the PullToRefreshRecyclerView library (com.lhh.ptrrv), with the
// members the app calls: onDrawLoadMore, the load-more text and the padding left below the last
// item for it.
package com.lhh.ptrrv.library.footer.loadmore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseLoadMoreView extends RecyclerView.ItemDecoration {
    // Redraw interval of the load-more indicator, in milliseconds
    private static final long UPDATE_TIME = 150;
    private static final String LOAD_MORE_STRING = "加载中...";
    private static final int LOAD_MORE_PADDING = 100;

    public BaseLoadMoreView(Context context, RecyclerView recyclerView) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        onDrawLoadMore(c, parent);
        parent.postInvalidateDelayed(UPDATE_TIME);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.set(0, 0, 0, getLoadMorePadding());
        }
    }

    /** Draws the load-more indicator. */
    protected void onDrawLoadMore(Canvas c, RecyclerView parent) {
    }

    /** The load-more text. */
    public String getLoadMoreText() {
        return LOAD_MORE_STRING;
    }

    /** The padding below the last item. */
    public int getLoadMorePadding() {
        return LOAD_MORE_PADDING;
    }
}
