/*
 * Extends the support pull-to-refresh layout so that one listener hears the refresh, each touch
 * going down, and each touch ending. setOnRefreshListener stores the listener for
 * dispatchTouchEvent and wraps it for the parent's own callback. Until it is called, touches pass
 * to the parent and nothing is reported.
 */
package com.fennevik.model.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The support SwipeRefreshLayout with a listener that also hears when a touch goes down on the
 * layout and when it is released.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    /**
     * Set only by setOnRefreshListener and null until then, so dispatchTouchEvent checks it before
     * each use.
     */
    private OnRefreshListener listener;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        this.listener = listener;
        // The parent takes only its own listener type, so an adapter forwards onRefresh; the
        // adapter calls the given listener without a null check.
        super.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void stopRefreshing() {
        setRefreshing(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) {
            // The masked action drops the pointer-index bits, so the comparisons below see the
            // bare action value.
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                listener.onPullDown();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // A cancel counts as a release too, so a gesture taken over by a parent still ends
                // with onPullRelease.
                listener.onPullRelease();
            }
        }
        // The listener hears the event before the parent handles it, and the parent's result is
        // returned unchanged.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onPullDown();

        void onPullRelease();
    }
}
