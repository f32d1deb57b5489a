/*
 * Robolectric test that lays out a three-item RecyclerView at 400 by 800 px and attaches a
 * LoadMoreView as an item decoration. It then draws the list 20 times into a canvas that records
 * calls instead of painting. The recorded ring center, text baseline and label are checked against
 * the last child's bottom and the view's padding, and the recorded arc sweeps are checked against
 * the drawing progress.
 */
package com.fennevik.model.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreViewTest {

    /** Remembers where the ring, its arc and the text were drawn. */
    private static class RecordingCanvas extends Canvas {
        /**
         * The test reads index i as draw pass i + 1, which holds only while each pass draws
         * exactly one arc.
         */
        final List<Float> sweeps = new ArrayList<>();
        /**
         * These fields keep only the latest call's values, so after the loop they describe the
         * 20th pass.
         */
        float circleX;
        float circleY;
        float circleRadius;
        float textY;
        String text;

        RecordingCanvas() {
            // The bitmap gives the canvas a 400 by 800 surface matching the list; the overridden
            // calls below never paint into it.
            super(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circleX = cx;
            circleY = cy;
            circleRadius = radius;
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            sweeps.add(sweepAngle);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            this.text = text;
            textY = y;
        }
    }

    /**
     * Items are 50 px tall with a 5 px bottom margin, so their tops fall at 0, 55 and 110 and the
     * last bottom at 160; all three fit in 800 px.
     */
    private static RecyclerView listOfThree(Context context) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50);
                lp.bottomMargin = 5;
                item.setLayoutParams(lp);
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        return list;
    }

    @Test
    public void drawsRingAndTextBelowLastChild() {
        RecyclerView list = listOfThree(RuntimeEnvironment.getApplication());
        LoadMoreView loadMore = new LoadMoreView();
        list.addItemDecoration(loadMore);
        // Without measure and layout the list has no children, and the decoration has nothing to
        // draw under.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        assertEquals(3, list.getChildCount());

        RecordingCanvas canvas = new RecordingCanvas();
        for (int i = 0; i < 20; i++) {
            list.draw(canvas);
        }
        // The last child ends at 2 * (50 + 5) + 50 = 160; its margin and half the padding follow.
        float center = 160 + 5 + loadMore.getLoadMorePadding() / 2;
        // Half of the 400 px width.
        assertEquals(200f, canvas.circleX, 0f);
        assertEquals(center, canvas.circleY, 0f);
        // The text baseline sits 10 px below the ring's center.
        assertEquals(center + 10, canvas.textY, 0f);
        // the ring has a size and, with its 10 px stroke, stays inside the padding below the last child
        assertTrue(canvas.circleRadius > 0);
        // With a stroke half-width of 5, the ring's outer edges at center ± (radius + 5) must lie
        // between 165 and 165 plus the padding.
        assertTrue(canvas.circleY - canvas.circleRadius - 5 >= 165 && canvas.circleY + canvas.circleRadius + 5 <= 165 + loadMore.getLoadMorePadding());
        assertEquals(loadMore.getLoadMoreText(), canvas.text);
        // 5 per draw: 5% of the ring is 18 degrees; the 20th draw reaches 100 and starts again.
        assertEquals(18f, canvas.sweeps.get(0), 0.001f);
        assertEquals(36f, canvas.sweeps.get(1), 0.001f);
        // Pass 19 gives 19 × 5 = 95, and 95% of 360 is 342.
        assertEquals(342f, canvas.sweeps.get(18), 0.001f);
        assertEquals(0f, canvas.sweeps.get(19), 0.001f);
    }
}
