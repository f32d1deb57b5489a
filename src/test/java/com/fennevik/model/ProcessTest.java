package com.fennevik.model;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fennevik.model.activities.MainActivity;
import com.fennevik.model.frags.ProcessListFragment;

import org.junit.Test;

public class ProcessTest extends AppTest {

    @Test
    public void explore() throws Exception {
        signIn(1001, "1");
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(3).select();
        idle();
        View root = ProcessListFragment.getInstance().getView();
        final ListView list = root.findViewById(R.id.lv_process);
        waitFor("to-do", () -> list.getCount() == 2);
        main.findViewById(R.id.rb_has_been_done).performClick();
        waitFor("done", () -> list.getCount() == 11);
        System.out.println("h=" + list.getHeight() + " children=" + list.getChildCount() + " last=" + list.getLastVisiblePosition());
        list.setSelection(10);
        idle();
        System.out.println("h=" + list.getHeight() + " children=" + list.getChildCount() + " last=" + list.getLastVisiblePosition());
        View srl = root.findViewById(R.id.srl_process);
        long t = SystemClock.uptimeMillis();
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.setSelection(0);
        idle();
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y < 900; y += 40) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        System.out.println("refreshing=" + ((android.support.v4.widget.SwipeRefreshLayout) srl).isRefreshing());
        for (int i = 0; i < 50; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        System.out.println("tips=" + ((android.widget.TextView) root.findViewById(R.id.tv_refresh_tips)).getText());
    }
}
