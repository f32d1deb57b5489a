/*
 * Drives the site tab of MainActivity end to end under Robolectric, against the server object held
 * by AppTest. Each test signs in as a given user, selects tab 2, and then touches rows, buttons,
 * dialogs and popup menus as a user would, asserting on toasts, adapter counts and row texts. The
 * `main` field holds the activity under test. The helpers reach views through it and through the
 * getInstance() fragments SiteListFragment and SiteDetailsFragment. Most actions are followed by
 * idle() or waitFor(...) so that queued looper work and server replies land before asserting.
 * Several tests change the server's JSON or AppConfig URLs through reflection between steps to
 * force a failure, then restore them.
 */
package com.fennevik.model;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevik.model.activities.MainActivity;
import com.fennevik.model.activities.MultiImageSelectorActivity;
import com.fennevik.model.beans.OperationOrReviewBean;
import com.fennevik.model.beans.SiteBean;
import com.fennevik.model.frags.ModelFragment;
import com.fennevik.model.frags.SiteDetailsFragment;
import com.fennevik.model.frags.SiteListFragment;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.utils.Config;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The site tab against the stand-in server: the list, a site's details and files, a new or edited site, a step
 * moved on by its processor or broken to another step by a department manager.
 */
public class SiteTest extends AppTest {

    /**
     * Set per test by openSites, or by startMain in the test that rebuilds the screen. Toolbar
     * views, the fragment manager and started activities are all read through it.
     */
    private MainActivity main;

    @Test
    public void listShowsProjectSitesPagesToTheEndAndRefreshes() throws Exception {
        // User 1001 is the one later tests give the break button. Only the first page is checked
        // here: 10 rows.
        openSites(1001);
        assertEquals(10, list().getAdapter().getItemCount());
        assertEquals("基坑边堆载超限", title(0));
        assertTrue(text(siteList(), R.id.tv_refresh_tips).startsWith("最后更新时间:"));

        // a failed load-more asks for the same page again
        String url = AppConfig.baseUrl;
        // Appending "none/" makes the load-more request miss on the server. Because page 2 still
        // arrives as 12 rows after the URL is restored, the failed page number must not have been
        // advanced.
        AppConfig.baseUrl = url + "none/";
        scrollToEnd();
        waitFor("error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取标签列表失败,"));
        // Restored before the next scroll, so the retry reaches the real path.
        AppConfig.baseUrl = url;
        scrollToEnd();
        // 12 = the first page's 10 rows plus 2 more, so this user has 12 sites in all.
        waitFor("page 2", () -> list().getAdapter().getItemCount() == 12);
        assertEquals("3号楼二层楼板裂缝", title(11));
        // Scrolling past the last page only toasts; the count stays 12.
        scrollToEnd();
        waitForToast("已经到底部");
        assertEquals(12, list().getAdapter().getItemCount());

        // A refresh replaces the rows rather than appending to them: 12 drops back to 10.
        pullToRefresh();
        waitFor("first page again", () -> list().getAdapter().getItemCount() == 10);
        // The spinner must be off after a successful refresh.
        assertFalse(((SwipeRefreshLayout) siteList().findViewById(R.id.srl_sites)).isRefreshing());

        // With the server down the refresh fails. The 10 rows stay, and the spinner is still
        // turned off on the failure path.
        server.stop();
        pullToRefresh();
        waitFor("error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取标签列表失败,"));
        assertEquals(10, list().getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) siteList().findViewById(R.id.srl_sites)).isRefreshing());
    }

    // a tall screen: the history list starts above its lower edge, so a plain ScrollView gives it a height limit
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1000dp")
    public void tappedSiteShowsItsDetailsAndHistoryAndOpensAFileInAViewer() throws Exception {
        openSites(1001);
        open("配电箱未接地");
        // The adapter count alone can be 3 before rows exist, hence the null checks on the view
        // and the adapter.
        waitFor("history", () -> steps() != null && steps().getAdapter() != null && steps().getAdapter().getItemCount() == 3);
        // The child count equals the item count only if all three records were laid out at once,
        // which the tall h1000dp screen makes room for.
        assertEquals("every record is laid out", 3, steps().getChildCount());
        assertEquals("安全问题", text(R.id.tv_type));
        assertEquals("2024-06-16", text(R.id.tv_days));
        assertEquals("机电安装", text(R.id.tv_discipline));
        assertEquals("E201", text(R.id.tv_relation));
        assertEquals("施工机械管理", text(R.id.tv_manage));
        assertEquals("配电箱未接地", text(R.id.et_description));
        // The title sits in the activity's toolbar, so it is read from the decor view, not from
        // the fragment.
        assertEquals("现场详情", text(main.getWindow().getDecorView(), R.id.tv_title));
        // ObjectOutputStream throws NotSerializableException if any object reachable from the bean
        // is not Serializable, so this line fails the test in that case.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(SiteDetailsFragment.getInstance().getSite());

        // Only the third record (adapter position 2) carries files in this site's history.
        RecyclerView files = (RecyclerView) steps().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rv_photo);
        assertEquals("grounding.png", text(files.getChildAt(0), R.id.tv_title));
        // Tapping a file downloads it and starts an external viewer.
        files.getChildAt(0).performClick();
        waitFor("viewer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/png", viewer.getType());
        byte[] head = new byte[4];
        // The viewer's data URI points to a local file path, which is opened directly.
        try (FileInputStream in = new FileInputStream(viewer.getData().getPath())) {
            in.read(head);
        }
        // The four bytes are compared with the PNG file signature. ISO-8859-1 maps byte 0x89 to
        // char U+0089 one to one, so the string compare is exact and proves real file content was
        // written.
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
    }

    @Test
    public void newSiteIsSavedWithItsFieldsAndPhotoAndListed() throws Exception {
        openSites(1001);
        // im_add opens an empty details form for a new site.
        tap(main.findViewById(R.id.im_add));
        // leaving the tab and coming back shows the details title again
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tablayout);
        // Selecting tab 0 and then tab 2 leaves and re-enters the site tab.
        tabs.getTabAt(0).select();
        tabs.getTabAt(2).select();
        assertEquals("现场详情", text(main.getWindow().getDecorView(), R.id.tv_title));
        // Saving the empty form is refused locally with a toast.
        tap(main.findViewById(R.id.im_create));
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());

        tap(details().findViewById(R.id.ll_type));
        // Option 1 of the type list is the one asserted later as 安全问题.
        pick(1);
        tap(details().findViewById(R.id.ll_discipline));
        // Discipline options come from the server's templates, two at this point.
        waitFor("templates", () -> listIn(ShadowDialog.getLatestDialog()) != null
                && listIn(ShadowDialog.getLatestDialog()).getCount() == 2);
        pick(0);
        // the list is fetched again on the next tap, and the tap picks from that list
        ((JsonArray) ReflectionHelpers.getField(server, "templates")).remove(0);
        tap(details().findViewById(R.id.ll_discipline));
        waitFor("templates again", () -> listIn(ShadowDialog.getLatestDialog()).getCount() == 1);
        pick(0);
        tap(details().findViewById(R.id.ll_manage));
        pick(2);
        tap(details().findViewById(R.id.ll_days));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2025, 6, 5) is shown later as 2025-7-5, without
        // zero padding.
        date.updateDate(2025, 6, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The scan result is a comma-separated string. Its first field, E401, becomes the
        // relation.
        scan(new Intent().putExtra("result_type", 1).putExtra("result_string", "E401,F2,3,6,9"));
        assertEquals("E401", text(R.id.tv_relation));
        GridView grid = (GridView) details().findViewById(R.id.gv_photo);
        pickPhotos(grid, "site.png", "extra.png");
        grid.getChildAt(0).findViewById(R.id.im_delete).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        ((TextView) details().findViewById(R.id.et_description)).setText("新建现场问题");
        // A complete form is saved this time, and the server answers with the success toast.
        tap(main.findViewById(R.id.im_create));
        waitForToast("处理成功");

        // The list is reloaded from its first page, so it still has 10 rows, with the new site on
        // top and the former first row pushed to position 1.
        waitFor("new site listed", () -> list() != null && list().getAdapter().getItemCount() == 10 && title(0).equals("新建现场问题"));
        assertEquals("基坑边堆载超限", title(1));
        // A new site starts at the state 提交.
        assertEquals("提交", text(row(0), R.id.tv_state));
        open("新建现场问题");
        // Joined in one string so a single assert checks all five fields as the server returns
        // them.
        assertEquals("安全问题 2025-7-5 机电安装 E401 施工人员管理", text(R.id.tv_type) + " " + text(R.id.tv_days) + " "
                + text(R.id.tv_discipline) + " " + text(R.id.tv_relation) + " " + text(R.id.tv_manage));
        RecyclerView files = (RecyclerView) details().findViewById(R.id.rv_photo);
        assertEquals(1, files.getAdapter().getItemCount());
        assertEquals("site.png", text(files.getChildAt(0), R.id.tv_title));
    }

    @Test
    public void longPressOnOwnSiteAtFirstStepOpensEditFormThatSaves() throws Exception {
        // User 1003 has no break button and owns some sites still at step 1.
        openSites(1003);
        press(rowOf("施工电梯门联锁失效"), 600);
        press(rowOf("基坑边堆载超限"), 600);
        // listIn returns null when no dialog with a list is on top, so neither press raised the
        // edit menu.
        assertFalse("no menu for a site past step 1 or of another user", listIn(ShadowDialog.getLatestDialog()) != null);
        // A press short of a long press acts as a tap and opens the details page read-only.
        press(rowOf("砌体灰缝不饱满"), 400);
        assertFalse("a short press is no long press", listIn(ShadowDialog.getLatestDialog()) != null);
        waitFor("details", () -> details() != null && text(R.id.tv_type).length() > 0);
        assertFalse("break is for department managers only", shown(main.findViewById(R.id.im_break)));
        // im_file_back returns from the details page to the list.
        tap(main.findViewById(R.id.im_file_back));

        press(rowOf("砌体灰缝不饱满"), 600);
        // Item 0 of the long-press menu opens the edit form.
        pick(0);
        waitFor("edit form", () -> details() != null && text(R.id.tv_type).length() > 0);
        // The edit form hides the discipline row.
        assertFalse(shown(details().findViewById(R.id.ll_discipline)));
        ((TextView) details().findViewById(R.id.et_description)).setText("砌体灰缝已标注");
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(3).select();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
        idle();
        // the site is moved on meanwhile: the server refuses the edit, and the form stays
        JsonObject step = null;
        // The loop keeps the last site whose Dsc matches, reading the server's JSON directly.
        for (JsonElement site : (JsonArray) ReflectionHelpers.getField(server, "sites")) {
            step = "砌体灰缝不饱满".equals(site.getAsJsonObject().get("Dsc").getAsString()) ? site.getAsJsonObject().getAsJsonObject("step") : step;
        }
        // Changing the step code on the server makes the edit refuse, as if the site had moved on
        // past step 1.
        step.addProperty("code", 2);
        tap(main.findViewById(R.id.im_create));
        waitForToast("创建失败,只能修改自己创建且未处理的标记");
        // After the refusal the save button is still shown, so the form stayed open.
        assertTrue(shown(main.findViewById(R.id.im_create)));
        // The code is put back, and the same form saves on the next tap.
        step.addProperty("code", 1);
        tap(main.findViewById(R.id.im_create));
        // The edited site keeps its place at position 3 in the reloaded list.
        waitFor("edited site listed", () -> list() != null && list().getAdapter().getItemCount() == 10
                && title(3).equals("砌体灰缝已标注"));
    }

    @Test
    public void processorPicksPersonWritesMessageAddsPhotoAndMovesStepOn() throws Exception {
        openSites(1001);
        // the list is paged on; coming back, it is reloaded from its first page
        scrollToEnd();
        waitFor("page 2", () -> list().getAdapter().getItemCount() == 12);
        open("施工电梯门联锁失效");
        // tv_back is shown on this site's step form.
        assertTrue(shown(details().findViewById(R.id.tv_back)));
        // With no person and no message, moving on is refused locally.
        tap(details().findViewById(R.id.tv_next));
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());
        // an empty answer is reported, and the picker closes with no one chosen
        ((Map<String, byte[]>) ReflectionHelpers.getField(server, "uploads")).put("/Config/Upload/none/GetRoleDepartmentUser", new byte[0]);
        String url = AppConfig.userUrl;
        AppConfig.userUrl = url + "Config/Upload/none/";
        tap(details().findViewById(R.id.tv_processor));
        waitForToast("解析人员列表信息失败");
        // The picker still opens after the parse failure. Closing it with nobody checked leaves
        // the processor field empty.
        completePersonPicker();
        assertEquals("", text(R.id.tv_processor));
        // Restored so the next picker loads the real list of three people.
        AppConfig.userUrl = url;
        assertEquals("王强", choosePerson(1, "张伟", "王强", "赵敏"));
        // A person alone is not enough; the message is required too.
        tap(details().findViewById(R.id.tv_next));
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());

        ((TextView) details().findViewById(R.id.et_message)).setText("请王强三天内整改");
        pickPhotos((GridView) details().findViewById(R.id.gv_step_photo), "step.png");
        tap(details().findViewById(R.id.tv_next));
        waitForToast("处理成功");
        // Waiting for 10 rows rather than 12 shows the list was reloaded after the step moved on.
        waitFor("list", () -> list() != null && list().getAdapter().getItemCount() == 10);
        assertEquals("整改", ((TextView) rowOf("施工电梯门联锁失效").findViewById(R.id.tv_state)).getText().toString());

        open("施工电梯门联锁失效");
        waitFor("history", () -> steps() != null && steps().getAdapter() != null && steps().getAdapter().getItemCount() == 1);
        // Once the step has moved on, this user no longer sees the step form.
        assertFalse(shown(details().findViewById(R.id.ll_step_details)));
        View step = steps().getChildAt(0);
        // The record shows who passed the site to whom.
        assertEquals("张伟 -> 王强", text(step, R.id.tv_person));
        assertTrue(text(step, R.id.tv_message).contains("请王强三天内整改"));
        assertEquals("step.png", ((TextView) ((RecyclerView) step.findViewById(R.id.rv_photo)).getChildAt(0)
                .findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void departmentManagerBreaksSiteToChosenStepWithReason() throws Exception {
        openSites(1001);
        open("脚手架连墙件缺失");
        // For this site user 1001 sees no step form but does see the break button.
        assertFalse(shown(details().findViewById(R.id.ll_step_details)));
        tap(main.findViewById(R.id.im_break));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with no step and no reason is refused, and the dialog stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        // The break menu offers eight steps in this order. Position 3 is 复查.
        assertEquals(Arrays.asList("提交", "指派", "整改", "复查", "确认", "验收", "归档", "完成"), breakSteps(dialog));
        chooseBreakStep(3);
        assertEquals("复查", text(dialog.getWindow().getDecorView(), R.id.tv_selected_step));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A step without a reason is still refused.
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());

        ((TextView) dialog.findViewById(R.id.et_reason)).setText("整改已完成，直接复查");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("指定步骤成功");
        // Only success closes the dialog.
        assertFalse(dialog.isShowing());
        waitFor("history", () -> steps().getAdapter() != null && steps().getAdapter().getItemCount() == 1);
        View step = steps().getChildAt(0);
        // The break is written to the history as its own record naming the target step.
        assertEquals("指定步骤: 复查", text(step, R.id.tv_name));
        assertTrue(text(step, R.id.tv_message).contains("整改已完成，直接复查"));
        tap(main.findViewById(R.id.im_file_back));
        waitFor("list", () -> list() != null && list().getAdapter().getItemCount() == 10);
        // The list row shows the site's new state.
        assertEquals("复查", ((TextView) rowOf("脚手架连墙件缺失").findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void stepMovedMeanwhileIsRefusedAndThePageStays() throws Exception {
        openSites(1001);
        open("施工电梯门联锁失效");
        tap(main.findViewById(R.id.im_break));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        breakSteps(dialog);
        // Position 2 is 整改. The break succeeds, and the step form then appears for this site.
        chooseBreakStep(2);
        ((TextView) dialog.findViewById(R.id.et_reason)).setText("直接整改");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("指定步骤成功");
        choosePerson(1, "张伟", "王强", "赵敏");
        ((TextView) details().findViewById(R.id.et_message)).setText("请王强整改");
        tap(details().findViewById(R.id.tv_next));
        // The server refuses to move the step on for this user.
        waitForToast("当前步骤不由您处理");
        // After the refusal the step form stays visible, so nothing was cleared.
        assertTrue(shown(details().findViewById(R.id.ll_step_details)));
    }

    @Test
    public void secondSiteOpenedUsesItsOwnPickerRoleAndBreakSteps() throws Exception {
        openSites(1001);
        open("施工电梯门联锁失效");
        assertEquals("王强", choosePerson(1, "张伟", "王强", "赵敏"));
        tap(main.findViewById(R.id.im_break));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("完成", breakSteps(dialog).get(7));
        // A step is selected in this dialog, which is then dismissed without confirming.
        chooseBreakStep(7);
        dialog.dismiss();
        tap(main.findViewById(R.id.im_file_back));

        // the server's steps change meanwhile: the next site's break list must be asked for again
        ((JsonArray) ReflectionHelpers.getField(server, "stepDefs")).get(7).getAsJsonObject().addProperty("name", "关闭");
        waitFor("list", () -> list() != null && list().getAdapter().getItemCount() == 10);
        scrollToEnd();
        waitFor("page 2", () -> list().getAdapter().getItemCount() == 12);
        open("3号楼二层楼板裂缝");
        tap(main.findViewById(R.id.im_break));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The new site's dialog starts with no step selected.
        assertEquals("", text(dialog.getWindow().getDecorView(), R.id.tv_selected_step));
        assertEquals("关闭", breakSteps(dialog).get(7));
        dialog.dismiss();
        ((TextView) details().findViewById(R.id.et_message)).setText("请李娜指派");
        tap(details().findViewById(R.id.tv_next));
        // The person chosen on the previous site did not carry over, so moving on is refused.
        assertEquals("no person chosen for this site", "请输入完整", ShadowToast.getTextOfLatestToast());
        // This site's picker offers two people instead of three.
        assertEquals("李娜", choosePerson(1, "张伟", "李娜"));
    }

    @Test
    public void relationComesFromModelTabAndFailedScanOrShortModelAnswerIsReported() throws Exception {
        openSites(1001);
        tap(main.findViewById(R.id.im_add));
        // A scan result with result_type 2 and no string is reported with a toast.
        scan(new Intent().putExtra("result_type", 2));
        assertEquals("扫描失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        tap(details().findViewById(R.id.ll_relation));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // Set to the same floor as the second picked value.
        Config.floorName = "F1";
        // The listener is reached by reflection as main.modelFragment.listener, then called as if
        // a model element were confirmed.
        ModelFragment.ModelSelectedListener model = ReflectionHelpers.getField(
                ReflectionHelpers.getField(main, "modelFragment"), "listener");
        model.onModelConfirmed("E102,F1,4.0,2.0,3.0,40,20,30,梁KL3".split(","));
        idle();
        // Confirming a model element returns the pager to the site tab, page 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("E102", text(R.id.tv_relation));
        SiteBean site = SiteDetailsFragment.getInstance().getSite();
        assertEquals("F1 {\"x\":4.0,\"y\":2.0,\"z\":3.0} 40", site.getFloorid() + " " + site.getPositionGpsX() + " " + site.getPositionX());
        // Three values are too few, and the listener reports it with a toast.
        model.onModelConfirmed(new String[]{"E102", "F1", "4.0"});
        assertEquals("模型选择失败,参数不全", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sitePagesBuildTheirDialogsOnANewMainScreenOnceTheOldOneIsGone() throws Exception {
        // User 1003 is the one who can long-press 砌体灰缝不饱满 for its edit menu.
        signIn(1003, "1");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        main = first.get();
        showSites();
        press(rowOf("砌体灰缝不饱满"), 600);
        pick(0);
        waitFor("edit form", () -> details() != null && text(R.id.tv_type).length() > 0);
        tap(details().findViewById(R.id.ll_type));
        pick(0);
        tap(main.findViewById(R.id.im_file_back));
        // The first activity is torn down fully before a second one starts.
        first.pause().stop().destroy();

        main = startMain();
        showSites();
        press(rowOf("砌体灰缝不饱满"), 600);
        assertEquals(main, activityOf(ShadowDialog.getLatestDialog()));
        pick(0);
        waitFor("edit form", () -> details() != null && text(R.id.tv_type).length() > 0);
        tap(details().findViewById(R.id.ll_type));
        assertEquals(main, activityOf(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void operationRecordReadsItsIdUnderTheKeyOfItsSample() {
        assertEquals(1, new Gson().fromJson("{\"Id\":1,\"mark_id\":15}", OperationOrReviewBean.class).getId());
    }

    // ---------------------------------------------------------------- helpers

    private static Context activityOf(Dialog dialog) {
        // A dialog's context is usually a wrapper around the activity. The loop unwraps base
        // contexts until it reaches the Activity. If the chain ends at a context that is neither,
        // the cast throws and the test fails.
        Context context = dialog.getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** Taps the relation row, chooses the scanner and returns its result (to request 9). */
    private void scan(Intent result) {
        tap(details().findViewById(R.id.ll_relation));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Delivers the given intent as the scanner's result for the activity it started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    /** Taps the site's row and waits for its details. */
    private void open(String dsc) throws Exception {
        // A 0 ms press is a plain tap.
        press(rowOf(dsc), 0);
        waitFor("details of " + dsc, () -> details() != null && text(R.id.tv_type).length() > 0);
    }

    /** Opens the person picker, checks that it lists these people, checks one and returns what the form shows. */
    private String choosePerson(int index, String... names) throws Exception {
        tap(details().findViewById(R.id.tv_processor));
        // Waits for both the item count and the laid-out child count, so that getChildAt(i) exists
        // before rows are read.
        waitFor("people", () -> people() != null && people().getCount() == names.length && people().getChildCount() == names.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(people().getChildAt(i), R.id.tv_item_title));
        }
        // A one-slot array, so the anonymous observer can increment it.
        final int[] refreshes = {0};
        people().getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        people().getChildAt(index).findViewById(R.id.cb_selected).performClick();
        idle();
        // Exactly one onChanged per tap. A refresh triggered while rows are drawn would push the
        // count above 1.
        assertEquals("one tap, one refresh: drawing the rows asks for none", 1, refreshes[0]);
        completePersonPicker();
        return text(R.id.tv_processor);
    }

    /**
     * Taps the picker's done button, found by its fragment tag, and lets the result reach the
     * form.
     */
    private void completePersonPicker() {
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("showContactsSelectedDialog")).getView()
                .findViewById(R.id.tv_completed).performClick();
        idle();
    }

    private ListView people() {
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("showContactsSelectedDialog");
        // Null while the picker is not added or its view is not yet created, so waitFor can poll
        // this safely.
        return dialog == null || dialog.getView() == null ? null : (ListView) dialog.getView().findViewById(R.id.lv_contacts);
    }

    /** Taps the step field of the break dialog and returns the steps its menu offers. */
    private List<String> breakSteps(AlertDialog dialog) throws Exception {
        // Tapping the step field opens a popup window tracked by the application shadow, not a
        // dialog.
        dialog.findViewById(R.id.tv_selected_step).performClick();
        waitFor("step menu", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The menu's adapter holds MenuItems, so each title is read from the item itself.
            steps.add(String.valueOf(((MenuItem) menu.getAdapter().getItem(i)).getTitle()));
        }
        return steps;
    }

    private void chooseBreakStep(int position) {
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // A null view is enough for performItemClick to call the item-click listener with this
        // position.
        menu.performItemClick(null, position, position);
        idle();
    }

    private static void tap(View view) {
        // Asserts the view is shown first, so a hidden button fails the test instead of being
        // clicked silently.
        assertTrue(shown(view));
        view.performClick();
        idle();
    }

    private static ListView listIn(Dialog dialog) {
        // Returns null when no dialog is showing, which the callers use as the test for "no menu".
        return dialog == null ? null : listIn(dialog.getWindow().getDecorView());
    }

    /**
     * A depth-first search that returns the first ListView found, or null.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a row of the list in the dialog on top. */
    private static void pick(int position) {
        // Throws if the top dialog has no list, which fails the calling test.
        listIn(ShadowDialog.getLatestDialog()).performItemClick(null, position, position);
        idle();
    }

    /** Taps the grid's add tile and returns small pictures written to external storage as the picker's result. */
    private void pickPhotos(final GridView grid, String... names) throws Exception {
        // Both storage permissions are granted so the grid starts the picker rather than asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final int before = grid.getAdapter().getCount();
        // The add tile is the grid's last item, at count - 1.
        grid.performItemClick(null, before - 1, before - 1);
        idle();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(Environment.getExternalStorageDirectory(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each photo is a real 8 × 8 PNG, so later decoding and upload have valid bytes.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        // the sync is held, run, and its result not yet delivered: the grid's list is still the one it shows
        List<Runnable> sync = new ArrayList<>();
        // AsyncTask work is collected in `sync` instead of being run, so the moment between the
        // background work and its delivery can be checked.
        ShadowPausedAsyncTask.overrideExecutor(sync::add);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // Runs the held background work on the test thread. Its result is posted to the looper and
        // not yet handled.
        sync.get(0).run();
        // Reset so later AsyncTasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The grid still shows the old count until the looper delivers the result.
        assertEquals(before, grid.getAdapter().getCount());
        // waitFor lets the looper deliver it, adding one item per name.
        waitFor("photos", () -> grid.getAdapter().getCount() == before + names.length);
    }

    private View details() {
        // Null before the details fragment has created its view.
        return SiteDetailsFragment.getInstance().getView();
    }

    private String text(int id) {
        return text(details(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private RecyclerView steps() {
        // Null-safe, so waitFor can poll it before the details page exists.
        return details() == null ? null : (RecyclerView) details().findViewById(R.id.rl_steps);
    }

    private View rowOf(String dsc) {
        // Each title(i) goes through row(i), which scrolls that row into view, so every row is
        // laid out in turn. If no title matches, the test fails.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            if (title(i).equals(dsc)) {
                return row(i);
            }
        }
        throw new AssertionError("no site " + dsc);
    }

    private void openSites(int uid) throws Exception {
        // Every user here signs in with the password "1".
        signIn(uid, "1");
        main = startMain();
        showSites();
    }

    private void showSites() throws Exception {
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
        // Also waits until departmentRole is no longer -1, so the role that drives the break
        // button has been loaded.
        waitFor("site list and role", () -> list() != null && list().getAdapter().getItemCount() > 0
                && AppConfig.departmentRole != -1);
    }

    private View siteList() {
        return SiteListFragment.getInstance().getView();
    }

    private RecyclerView list() {
        return siteList() == null ? null : (RecyclerView) siteList().findViewById(R.id.prv_sites);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled there and idled first.
        list().scrollToPosition(position);
        idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return text(row(position), R.id.tv_title);
    }

    /** A finger drags the list up by more than its length and stops before lifting. */
    private void scrollToEnd() {
        RecyclerView list = list();
        // One finger timeline. Ten moves of 300 px each take y from 300 to -2700, and the lift at
        // -2700 makes a 3000 px drag.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 300 - i * 300, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 300 - 3000, 0));
        // Robolectric's pooled velocity trackers may keep an earlier test's touches: no fling, the list stops here
        list.stopScroll();
        idle();
    }

    /**
     * A finger pulls the list's top down and lets go; the support layout then calls the refresh listener when its
     * spinner animation ends, which needs drawing that does not happen here, so that call is made directly.
     */
    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) siteList().findViewById(R.id.srl_sites);
        // The list must be at its top for the refresh layout to take the pull.
        list().scrollToPosition(0);
        idle();
        long t = SystemClock.uptimeMillis();
        // Down at y=10, then moves to 60 and 600: a 590 px pull. This is far enough that
        // refreshing is on when the finger lifts.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 60, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 600, 0));
        assertTrue(layout.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** A press on a list row held for the given time (the row times it by the wall clock). */
    private void press(View row, long millis) throws InterruptedException {
        // Uses real time through Thread.sleep, because the row measures the press by the clock
        // rather than the looper.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(millis);
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, 10, 0));
        // Lets a tap or long-press reaction, a dialog or a page, settle before the caller checks.
        idle();
    }
}
