package com.fennevik.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevik.model.activities.MainActivity;
import com.fennevik.model.activities.WebActivity;
import com.fennevik.model.adapters.StepAdapter;
import com.fennevik.model.beans.HistoryStepBean;
import com.fennevik.model.frags.ProcessDetailsFragment;
import com.fennevik.model.frags.ProcessListFragment;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.utils.HttpUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The process tab: to-do and done lists, a process's details, accepting it with picked operators,
 * and its flow chart and form pages.
 */
public class ProcessTest extends AppTest {

    @Test
    public void toDoAndDoneListsPullToRefreshAndLoadOlderAtTheEnd() throws Exception {
        signIn(1001, "1");
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(3).select();
        View root = ProcessListFragment.getInstance().getView();
        final ListView list = root.findViewById(R.id.lv_process);
        waitFor("to-do list", () -> list.getCount() == 2);
        View row = row(list, 0);
        assertEquals("材料报验", text(row, R.id.tv_process_type));
        assertEquals("填写申请", text(row, R.id.tv_step));
        assertEquals("张伟", text(row, R.id.tv_sender));
        assertEquals("发送时间", text(row, R.id.textView));
        assertEquals("2024-04-14 08:00", text(row, R.id.tv_send_time));
        assertEquals("资料归档", text(row(list, 1), R.id.tv_step));

        // switching to the done list and back while the done page loads: that page never lands in the to-do list
        CountDownLatch donePage = new CountDownLatch(1), toDoPage = new CountDownLatch(1);
        holdReply("/fs", donePage);
        holdReply("/wait", toDoPage);
        main.findViewById(R.id.rb_has_been_done).performClick();
        main.findViewById(R.id.rb_to_be_done).performClick();
        donePage.countDown();
        Thread.sleep(500);
        idle();
        assertEquals(2, list.getCount());
        assertEquals("填写申请", text(row(list, 0), R.id.tv_step));
        toDoPage.countDown();

        // done list: a page of 10 (latest first) and the footer
        main.findViewById(R.id.rb_has_been_done).performClick();
        waitFor("done list", () -> list.getCount() == 11);
        assertEquals("完成时间", text(row(list, 0), R.id.textView));
        assertEquals("2024-04-13 09:13", text(row(list, 0), R.id.tv_send_time));
        assertEquals("资料归档", text(row(list, 1), R.id.tv_step));
        // scrolling to the end loads the older 9; an empty page then drops the footer
        drag(list, -6000);
        waitFor("second page", () -> list.getCount() == 20);
        assertEquals("资料归档", text(row(list, 11), R.id.tv_step));
        // switching to the to-do list and back reloads the done list from the top
        main.findViewById(R.id.rb_to_be_done).performClick();
        waitFor("to-do list", () -> list.getCount() == 2);
        main.findViewById(R.id.rb_has_been_done).performClick();
        waitFor("done list from the top", () -> list.getCount() == 11);
        // a second scroll to the end while the older page loads does not load it twice
        CountDownLatch olderPage = new CountDownLatch(1);
        holdReply("/fs", olderPage);
        drag(list, -6000);
        drag(list, -6000);
        olderPage.countDown();
        Thread.sleep(500);
        waitFor("second page", () -> list.getCount() == 20);
        // a reload after another screen returns OK starts from the top too
        ProcessListFragment.getInstance().onActivityResult(1, Activity.RESULT_OK, null);
        waitFor("reloaded from the top", () -> list.getCount() == 11);
        drag(list, -6000);
        waitFor("second page", () -> list.getCount() == 20);
        drag(list, -6000);
        waitFor("footer removed", () -> list.getCount() == 19);

        // back at the top, pulling to refresh goes back to the first page, with the footer again
        drag(list, 6000);
        assertEquals(19, list.getCount());
        View refresh = root.findViewById(R.id.srl_process);
        pullToRefresh(refresh);
        waitFor("refreshed", () -> list.getCount() == 11);
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) refresh).isRefreshing());
        String tips = text(root, R.id.tv_refresh_tips);
        assertTrue(tips, tips.startsWith("最后更新时间:") && !tips.endsWith("无"));

        main.findViewById(R.id.rb_to_be_done).performClick();
        waitFor("to-do list again", () -> list.getCount() == 2);

        // with the server gone, a reload or a load-more says so and the done list stays
        server.stop();
        main.findViewById(R.id.rb_has_been_done).performClick();
        waitForToast("获取流程列表失败");
        assertEquals(11, list.getCount());
        ShadowToast.reset();
        drag(list, -6000);
        waitForToast("获取流程列表失败");
        assertEquals(11, list.getCount());
    }

    @Test
    public void openedProcessShowsHistoryWithCurrentStepAndNextSteps() throws Exception {
        // the history answers before the next steps (the current step must be marked in either order)
        CountDownLatch nextSteps = new CountDownLatch(1);
        holdReply("/flowInitBase", nextSteps);
        signIn(1002, "1");
        MainActivity main = startMain();
        open(main);
        assertEquals("流程详情", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shown(main.findViewById(R.id.im_process_option)));
        View details = ProcessDetailsFragment.getInstance().getView();
        final ListView history = details.findViewById(R.id.lv_steps);
        waitFor("history", () -> history.getCount() == 2);
        assertEquals("步骤", text(row(history, 0), R.id.tv_step_title));
        assertEquals("填写申请", text(row(history, 0), R.id.tv_step));
        View current = row(history, 1);
        assertEquals("当前步骤", text(current, R.id.tv_step_title));
        assertEquals("监理审核", text(current, R.id.tv_step));
        assertEquals("张伟", text(current, R.id.tv_sender));
        assertEquals("2024-04-03 09:03", text(current, R.id.tv_send_time));

        nextSteps.countDown();
        final ListView next = details.findViewById(R.id.lv_next_one);
        waitFor("next steps", () -> next.getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("业主审批", text(row(next, 0), R.id.tv_name));
        assertEquals("王强", text(row(next, 0), R.id.tv_default));
        assertEquals("资料归档", text(row(next, 1), R.id.tv_name));
        assertEquals("张伟", text(row(next, 1), R.id.tv_default));
        assertEquals("当前步骤", text(row(history, 1), R.id.tv_step_title));

        // leaving the tab and coming back shows the details title again
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(0).select();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(3).select();
        assertTrue(shown(main.findViewById(R.id.tv_title)));
        assertEquals("流程详情", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void anotherOpenedProcessWaitsForBothItsLoads() throws Exception {
        signIn(1002, "1");
        MainActivity main = startMain();
        openToSend(main, 0, 2, R.id.accept);
        main.findViewById(R.id.im_file_back).performClick();
        main.findViewById(R.id.im_file_back).performClick();
        idle();

        // the history of the next one answers first: loading goes on until its next steps come
        CountDownLatch nextSteps = new CountDownLatch(1);
        holdReply("/flowInitBase", nextSteps);
        open(main, 1);
        final ListView history = ProcessDetailsFragment.getInstance().getView().findViewById(R.id.lv_steps);
        waitFor("history", () -> history.getCount() > 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        nextSteps.countDown();
        waitFor("loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void historyRowBoundAgainToTheLastStepShowsNoFiles() {
        Gson gson = new Gson();
        HistoryStepBean withFile = gson.fromJson("{'name':'提交','files':{'pics':[{'FileUrl':'a.png'}],'others':[]}}", HistoryStepBean.class);
        HistoryStepBean last = gson.fromJson("{'name':'整改'}", HistoryStepBean.class);
        last.setLast(true);
        StepAdapter adapter = new StepAdapter(RuntimeEnvironment.getApplication());
        adapter.setSteps(Arrays.asList(withFile, last));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(null, 0);
        RecyclerView files = holder.itemView.findViewById(R.id.rv_photo);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(1, files.getAdapter().getItemCount());
        adapter.onBindViewHolder(holder, 1);
        assertNull(files.getAdapter());
    }

    @Test
    public void acceptSendsEachStepToItsPickedOperatorsAndTaskLeavesToDoList() throws Exception {
        signIn(1002, "1");
        MainActivity main = startMain();
        ListView next = openToSend(main, 0, 2, R.id.accept);
        View details = ProcessDetailsFragment.getInstance().getView();
        assertTrue(shown(details.findViewById(R.id.ll_send)));
        assertFalse(shown(details.findViewById(R.id.lv_steps)));

        // no step ticked: nothing to send
        ((CheckBox) row(next, 0).findViewById(R.id.cb_select)).performClick();
        details.findViewById(R.id.tv_send).performClick();
        assertEquals("请先选择下一步操作人", ShadowToast.getTextOfLatestToast());

        // tick both steps; 赵敏 for the first, 李娜 for the second: each pick lands on the step tapped
        ((CheckBox) row(next, 0).findViewById(R.id.cb_select)).performClick();
        ((CheckBox) row(next, 1).findViewById(R.id.cb_select)).performClick();
        pickOperator(main, next, 0, 2);
        pickOperator(main, next, 1, 4);
        assertEquals("赵敏 ", text(row(next, 0), R.id.tv_default));
        assertEquals("李娜 ", text(row(next, 1), R.id.tv_default));

        details.findViewById(R.id.tv_send).performClick();
        waitForToast("提交成功");

        // back to the list: the task is gone, and 资料归档 has come to 李娜 herself
        main.findViewById(R.id.im_file_back).performClick();
        main.findViewById(R.id.im_file_back).performClick();
        idle();
        final ListView list = ProcessListFragment.getInstance().getView().findViewById(R.id.lv_process);
        waitFor("to-do list reloaded", () -> list.getCount() == 3 && "资料归档".equals(text(row(list, 0), R.id.tv_step)));
        assertEquals("2024-04-02 09:02", text(row(list, 1), R.id.tv_send_time));
        assertEquals("2024-04-01 09:01", text(row(list, 2), R.id.tv_send_time));
    }

    @Test
    public void acceptAtTheLastStepCompletesTheFlow() throws Exception {
        signIn(1001, "1");
        MainActivity main = startMain();
        openToSend(main, 1, 0, R.id.accept);
        ProcessDetailsFragment.getInstance().getView().findViewById(R.id.tv_send).performClick();
        waitForToast("提交成功");
        String toDo = HttpUtil.post("uid=1001&pid=1", AppConfig.baseUrl + "wait");
        assertFalse(toDo, toDo.contains("\"groupId\":\"g13\""));
        String done = HttpUtil.post("uid=1001&pid=1", AppConfig.baseUrl + "fs");
        assertTrue(done, done.startsWith("[{\"id\":\"t13c\""));
    }

    @Test
    public void refuseSendsTheTaskBackToItsSender() throws Exception {
        signIn(1002, "1");
        MainActivity main = startMain();
        openToSend(main, 0, 2, R.id.refuse);
        ProcessDetailsFragment.getInstance().getView().findViewById(R.id.tv_send).performClick();
        waitForToast("提交成功");
        // 张伟 sent it from 填写申请: the task of group g03 is his to do again
        String senderToDo = HttpUtil.post("uid=1001&pid=1", AppConfig.baseUrl + "wait");
        assertTrue(senderToDo, senderToDo.contains("\"groupId\":\"g03\""));
    }

    @Test
    public void flowChartAndFormInfoOpenInWebActivity() throws Exception {
        signIn(1001, "1");
        MainActivity main = startMain();
        open(main);
        final ListView history = ProcessDetailsFragment.getInstance().getView().findViewById(R.id.lv_steps);
        waitFor("history", () -> history.getCount() == 1);
        main.findViewById(R.id.im_process_option).performClick();

        main.onMenuItemClick(menuItem(main, R.id.process_pic));
        String page = openWeb(main, "流程图");
        assertTrue(page, page.contains("材料报验 流程图") && page.contains("填写申请 - 当前步骤 张伟(待办)"));

        main.onMenuItemClick(menuItem(main, R.id.form_info));
        page = openWeb(main, "表单信息");
        assertTrue(page, page.contains("材料报验 表单信息") && page.contains("防火门"));
    }

    /** Opens the tab and taps the first to-do row. */
    private static void open(MainActivity main) throws Exception {
        open(main, 0);
    }

    /** Opens the tab and taps the to-do row at position. */
    private static void open(MainActivity main, int position) throws Exception {
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(3).select();
        final ListView list = ProcessListFragment.getInstance().getView().findViewById(R.id.lv_process);
        waitFor("to-do list", () -> list.getCount() > position);
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    /**
     * Opens the to-do process at position and, once its nextSteps next steps are there and loading has ended, picks
     * the menu item (accept or refuse).
     */
    private static ListView openToSend(MainActivity main, int position, int nextSteps, int menuId) throws Exception {
        open(main, position);
        final ListView next = ProcessDetailsFragment.getInstance().getView().findViewById(R.id.lv_next_one);
        waitFor("next steps", () -> next.getCount() == nextSteps && !ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.im_process_option).performClick();
        main.onMenuItemClick(menuItem(main, menuId));
        return next;
    }

    /** Taps the operator of next step `step`, ticks the contact at `contact` in the dialog and taps done. */
    private static void pickOperator(MainActivity main, ListView next, int step, int contact) throws Exception {
        row(next, step).findViewById(R.id.tv_default).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("showContactsSelectedDialog");
        final ListView contacts = dialog.getView().findViewById(R.id.lv_contacts);
        waitFor("contacts", () -> contacts.getCount() == 7);
        ((CheckBox) row(contacts, contact).findViewById(R.id.cb_selected)).performClick();
        dialog.getView().findViewById(R.id.tv_completed).performClick();
        idle();
    }

    /** Checks the WebActivity the last menu tap started (title and URL) and returns the page the URL serves. */
    private static String openWeb(MainActivity main, String title) throws Exception {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(title, text(web.getWindow().getDecorView(), R.id.tv_title));
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(intent.getStringExtra("url"), url);
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static MenuItem menuItem(MainActivity main, int id) {
        PopupMenu menu = new PopupMenu(main, main.findViewById(R.id.im_process_option));
        menu.inflate(R.menu.process_option);
        return menu.getMenu().findItem(id);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A slow finger drag by dy pixels; the list reports its scroll state as a real drag does. */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 40; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, 100 + dy * i / 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Pulls the layout down; the library starts refreshing and, once its spinner animation ends (never
     * drawn here), tells its listener, which this calls.
     */
    private static void pullToRefresh(View layout) throws Exception {
        drag(layout, 1000);
        assertTrue(((android.support.v4.widget.SwipeRefreshLayout) layout).isRefreshing());
        Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Makes the stand-in server hold its reply to path until the latch opens (letting other requests through). */
    private void holdReply(String path, final CountDownLatch latch) throws Exception {
        final Object lock = server;
        replaceRoute(path, (route, method, args) -> {
            synchronized (lock) {
                while (latch.getCount() > 0) {
                    lock.wait(20);
                }
            }
            method.setAccessible(true);
            return method.invoke(route, args);
        });
    }
}
