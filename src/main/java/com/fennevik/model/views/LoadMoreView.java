/*
 * Draws a load-more footer under the last laid-out RecyclerView child: a gray ring, a green arc
 * growing clockwise from 12 o'clock, and the load-more text. Each draw call advances progress by
 * 5, so the arc grows in 5% steps and restarts after 20 frames.
 */
package com.fennevik.model.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lhh.ptrrv.library.footer.loadmore.BaseLoadMoreView;

public class LoadMoreView extends BaseLoadMoreView {
    private Paint paint = new Paint();
    // A ring as tall as the 40 px text, inside the padding below the last item
    private int radius = 20;
    private int progress;
    private int offsetX;
    private RectF arcBounds = new RectF();
    @Override
    public void onDrawLoadMore(Canvas canvas, RecyclerView parent) {
        super.onDrawLoadMore(canvas, parent);
        progress+=5;
        // Progress runs 5, 10 … 95, then 100 resets to 0, so a full green circle is never drawn.
        if (progress==100){
            progress = 0;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        // Needs at least one child; getChildAt would otherwise yield null here.
        View view = parent.getChildAt(parent.getChildCount() - 1);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int top = view.getBottom() + lp.bottomMargin;
        // Centers in the footer padding, e.g. bottom 1000 and padding 80 give centerY 1040.
        final int centerY = top + getLoadMorePadding()/2;
        paint.setAntiAlias(true);//设置抗锯齿
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);//设置画笔标识
        paint.setColor(Color.GRAY);  //画笔颜色
        paint.setStrokeWidth(10f);   //画笔宽度
        paint.setStyle(Paint.Style.STROKE);//设置画笔风格空心
        // offsetX is never assigned, so it stays 0, and the x is half the padded width without
        // adding left.
        canvas.drawCircle((right-left)/2-offsetX, centerY, radius, paint);//画一个空心圆
        paint.setColor(Color.GREEN);
        arcBounds.set((right-left)/2-offsetX-radius, centerY-radius, (right-left)/2-offsetX+radius, centerY+radius);
        // Sweep is 360*progress/100, e.g. progress 25 sweeps 90 degrees.
        canvas.drawArc(arcBounds, -90, 360*(progress/100f), false, paint);
        //出面画的是绿色圆，第二个参数为起始位置-90（12点钟），第三个参数为绘制的长度，最大滑动360度，第四个参数false说明不连接圆心。
        paint.reset();
        paint.setStrokeWidth(3);
        paint.setTextSize(40);
        paint.setColor(Color.BLACK);
        // A baseline 10 px below center roughly centers the 40 px text.
        canvas.drawText(getLoadMoreText(),(right-left)/2,centerY+10,paint);
    }
    protected LoadMoreView() {
        super(null,null);
    }
}
