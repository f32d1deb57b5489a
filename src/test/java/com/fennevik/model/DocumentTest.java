/*
 * Robolectric tests of the document browser, hosted either by MainActivity's tab 1 or by
 * OpenFragActivity, and of WebActivity's page loading. openTab() or openFrag() sets screen and
 * list, and every helper reads those two fields, so one of them must run before rows(), tap() or
 * view(). Listings, info panels and downloads finish asynchronously, so the tests poll with
 * waitFor, waitForPanel and waitForToast rather than asserting right after a tap. Downloads are
 * checked on disk through downloaded(), and launched viewers through nextStarted(), which consumes
 * each started intent in turn. WebView pages never load under Robolectric, so tests call
 * onPageFinished themselves wherever a progress dialog should close.
 */
package com.fennevik.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennevik.model.activities.MainActivity;
import com.fennevik.model.activities.OpenFragActivity;
import com.fennevik.model.activities.WebActivity;
import com.fennevik.model.frags.DocumentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The documents tab (tab 1 of MainActivity) and the same list hosted by OpenFragActivity: folders, preview or
 * info panel, download to /BIM/Download/<fileID>/, the file picker; and WebActivity's two modes.
 */
public class DocumentTest extends AppTest {

    /**
     * The activity hosting the list under test. It is set by openTab() or openFrag() and used for
     * view lookups, strings, resource names and started intents.
     */
    private Activity screen;
    private ListView list;

    /**
     * Signs in as user 1001 and selects tab index 1. It then waits until the root listing, whose
     * first row is 设计图纸, has arrived.
     */
    private void openTab() throws Exception {
        signIn(1001, "1");
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
        screen = main;
        list = (ListView) main.findViewById(R.id.lv_documents);
        waitFor("root documents", () -> rows().startsWith("设计图纸"));
    }

    /**
     * The extras name the fragment class to host, the toolbar title, the arguments bundle and the
     * isFragControlSelf flag. setup() runs the activity through create, start and resume. Unlike
     * openTab(), this does not wait for a listing, so callers wait for whatever the mode shows
     * first.
     */
    private OpenFragActivity openFrag(Bundle args, boolean controlSelf) throws Exception {
        signIn(1001, "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenFragActivity.class)
                .putExtra("show_fragment", DocumentFragment.class.getName()).putExtra("title", "选择文件")
                .putExtra("extra_bundle", args).putExtra("isFragControlSelf", controlSelf);
        OpenFragActivity activity = Robolectric.buildActivity(OpenFragActivity.class, intent).setup().get();
        idle();
        screen = activity;
        list = (ListView) activity.findViewById(R.id.lv_documents);
        return activity;
    }

    /** Each row as "name[icon resource name](author line)". */
    private String rows() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView author = (TextView) row.findViewById(R.id.tv_item_description);
            int icon = shadowOf(((ImageView) row.findViewById(R.id.im_icon)).getDrawable()).getCreatedFromResId();
            b.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.tv_item_title)).getText())
                    .append('[').append(screen.getResources().getResourceEntryName(icon)).append(']')
                    .append(shown(author) ? "(" + author.getText() + ")" : "");
        }
        return b.toString();
    }

    /**
     * Does not idle, so callers must wait for the effect themselves.
     */
    private void tap(int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Waiting for the new first row proves the folder's listing has replaced the previous one. For
     * example, entering 施工方案 waits for 变更单.
     */
    private void enter(int position, final String firstRow) throws Exception {
        tap(position);
        waitFor(firstRow, () -> rows().startsWith(firstRow));
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The panel counts as ready only once it is visible and already names this file, so an earlier
     * panel's stale name cannot pass.
     */
    private void waitForPanel(final String name) throws Exception {
        waitFor("info panel of " + name, () -> shown(view(R.id.ll_tips)) && text(R.id.tv_file_name).equals(name));
    }

    private static File downloaded(int fileID, String name) {
        // Downloads are expected under BIM/Download/<fileID>/<name> on external storage. For
        // example, file 5 lands at BIM/Download/5/会议纪要.html.
        return new File(Environment.getExternalStorageDirectory(), "BIM/Download/" + fileID + "/" + name);
    }

    private Intent nextStarted() {
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * The back button is hidden only at the root, and each press climbs exactly one folder level.
     */
    @Test
    public void tabListsFoldersAndToolbarBackStepsUpToTheRoot() throws Exception {
        openTab();
        assertEquals("设计图纸[folder_icon]|施工方案[folder_icon]|项目说明.txt[unknown_file_icon](作者:张伟)", rows());
        assertFalse(shown(view(R.id.im_back)));

        enter(1, "变更单");
        assertEquals("变更单[folder_icon]|基础施工方案.pdf[pdf_icon](作者:王强)", rows());
        assertTrue(shown(view(R.id.im_back)));
        enter(0, "变更说明.txt");
        assertEquals("变更说明.txt[unknown_file_icon](作者:李娜)", rows());

        view(R.id.im_back).performClick();
        assertTrue(rows().startsWith("变更单"));
        assertTrue(shown(view(R.id.im_back)));
        view(R.id.im_back).performClick();
        assertTrue(rows().startsWith("设计图纸"));
        assertFalse(shown(view(R.id.im_back)));
    }

    @Test
    public void previewableFileOpensInThePageOtherFilesInTheInfoPanel() throws Exception {
        openTab();
        // Position 2 at the root is 项目说明.txt, which opens straight into the preview page.
        tap(2);
        waitFor("root file preview", () -> shown(view(R.id.wv_document)));
        assertTrue(shown(view(R.id.im_file_back)));
        view(R.id.im_file_back).performClick();
        assertTrue(shown(list));
        assertFalse(shown(view(R.id.im_file_back)));
        enter(0, "结构设计说明.pdf");
        WebView page = (WebView) view(R.id.wv_document);
        tap(1);
        waitFor("preview", () -> shown(page));
        // The preview URL ends in the file's id, 5 for 会议纪要.html. The progress dialog stays open
        // until the test plays the page-finished callback itself.
        assertEquals("http://" + address() + "/preview/5.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(shown(list));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(view(R.id.im_file_back)));
        assertFalse(shown(view(R.id.im_back)));

        view(R.id.im_file_back).performClick();
        assertTrue(shown(list));
        assertFalse(shown(page));
        assertTrue(shown(view(R.id.im_back)));
        // The PDF at position 0 opens the info panel, not the preview, and hides both the page and
        // the list.
        tap(0);
        waitForPanel("结构设计说明.pdf");
        assertEquals(screen.getString(R.string.file_info_format, "张伟", "2024-03-05 15:20:00"), text(R.id.tv_file_info));
        assertEquals("下载文件", text(R.id.tv_download));
        assertFalse(shown(page));
        assertFalse(shown(list));
    }

    @Test
    public void sharedFileDownloadsAndOpensThenAnotherFileDownloadsFromThePanel() throws Exception {
        openTab();
        enter(0, "结构设计说明.pdf");
        // Row 1's view is kept so the final part can call the long-click listener directly with
        // it.
        View html = list.getAdapter().getView(1, null, list);
        // a held touch on the row: the release opens only the menu, not the file too
        longPress(1);
        assertTrue(shown(list));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = findList(popup.getContentView());
        assertEquals("分享", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.title))
                .getText().toString());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        waitForToast(screen.getString(R.string.file_download_success));
        File a = downloaded(5, "会议纪要.html");
        assertTrue(new String(Files.readAllBytes(a.toPath()), StandardCharsets.UTF_8).contains("会议纪要"));
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(a), open.getData());
        assertEquals("*/*", open.getType());

        // the next file, from its info panel: the button downloads (not only repeats "downloading")
        tap(0);
        waitForPanel("结构设计说明.pdf");
        view(R.id.tv_download).performClick();
        assertEquals(screen.getString(R.string.downloading_tips), ShadowToast.getTextOfLatestToast());
        waitForToast(screen.getString(R.string.file_download_success));
        File b = downloaded(4, "结构设计说明.pdf");
        assertTrue(new String(Files.readAllBytes(b.toPath()), StandardCharsets.UTF_8).startsWith("%PDF"));
        assertEquals("用其他应用打开", text(R.id.tv_download));
        assertNull(nextStarted());
        view(R.id.tv_download).performClick();
        open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(b), open.getData());

        // a file already on disk: the panel offers to open it, and 分享 opens it without a download
        view(R.id.im_file_back).performClick();
        tap(0);
        waitForPanel("结构设计说明.pdf");
        assertEquals("用其他应用打开", text(R.id.tv_download));
        // The toast count is recorded so that, after 分享 on the already-downloaded HTML file, an
        // unchanged count shows no second download ran.
        int toasts = ShadowToast.shownToastCount();
        view(R.id.im_file_back).performClick();
        list.getOnItemLongClickListener().onItemLongClick(list, html, 1, 1);
        menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        assertEquals(Uri.fromFile(a), nextStarted().getData());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * The row is found by child index relative to the first visible position. Idling for twice the
     * long-press timeout while the finger is down lets the long-press callback run before the up
     * event.
     */
    private void longPress(int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Searches depth-first in child order and returns the first ListView found, or null when a
     * group holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView found = findList(group.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Mode 2 opens the file given by fid, filename and authername straight into its info panel.
     * The return button closes the activity because isFragControlSelf is true.
     */
    @Test
    public void singleFileModeOpensTheGivenFileAndRefusesBadDownloads() throws Exception {
        Bundle args = new Bundle();
        args.putInt("mode", 2);
        args.putString("fid", "7");
        args.putString("filename", "基础施工方案.pdf");
        args.putString("authername", "王强");
        OpenFragActivity activity = openFrag(args, true);
        assertEquals("选择文件", text(R.id.title));
        waitForPanel("基础施工方案.pdf");
        assertTrue(text(R.id.tv_file_info).startsWith("作者:王强"));
        view(R.id.tv_download).performClick();
        waitForToast(screen.getString(R.string.file_download_success));
        assertTrue(downloaded(7, "基础施工方案.pdf").exists());
        view(R.id.jmui_return_btn).performClick();
        assertTrue(activity.isFinishing());

        // a file the server does not know; a name that climbs out of the download folder
        args.putString("fid", "99");
        openFrag(args, true);
        waitForPanel("基础施工方案.pdf");
        view(R.id.tv_download).performClick();
        waitForToast("获取下载地址失败,文件不存在");
        args.putString("fid", "4");
        args.putString("filename", "../../结构设计说明.pdf");
        openFrag(args, true);
        waitForPanel("../../结构设计说明.pdf");
        view(R.id.tv_download).performClick();
        waitForToast("文件下载失败");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "结构设计说明.pdf").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "BIM/结构设计说明.pdf").exists());
    }

    /**
     * In mode 3, a file tap shows a dialog titled with the file name. Its neutral button previews
     * the file, and its positive button finishes the activity with result code 34 and the chosen
     * file in the extra string.
     */
    @Test
    public void pickerSendsTheChosenFileAndBackStepsUpFoldersThenCloses() throws Exception {
        Bundle args = new Bundle();
        args.putInt("mode", 3);
        OpenFragActivity activity = openFrag(args, true);
        waitFor("root documents", () -> rows().startsWith("设计图纸"));
        enter(0, "结构设计说明.pdf");
        tap(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("会议纪要.html", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        WebView page = (WebView) view(R.id.wv_document);
        waitFor("preview", () -> shown(page));

        // The return button first closes the preview and goes back to the list, and onBackPressed
        // then climbs one folder without finishing. Only at the root does back finish the
        // activity.
        view(R.id.jmui_return_btn).performClick();
        assertTrue(shown(list));
        assertFalse(shown(page));
        assertTrue(rows().startsWith("结构设计说明.pdf"));
        activity.onBackPressed();
        assertTrue(rows().startsWith("设计图纸"));
        assertFalse(activity.isFinishing());

        tap(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(34, shadowOf(activity).getResultCode());
        assertEquals("link:3|-|项目说明.txt|-||-|张伟", shadowOf(activity).getResultIntent().getStringExtra("extra"));

        activity = openFrag(args, true);
        waitFor("root documents", () -> rows().startsWith("设计图纸"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * In mode 1 the page gets its data only once loading has finished, and the single quote,
     * backslash and newline in the data are escaped. For example, 柱'1\" followed by a newline
     * reaches the page as 柱\'1\\"\n inside the quoted argument.
     */
    @Test
    public void webActivityLoadsThePageAndHandsModelDataOverOnceLoaded() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("mode", 1)
                .putExtra("url", "file:///android_asset/mprop.html").putExtra("data", "{\"名称\":\"柱'1\\\"\n\"}");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/mprop.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("模型详情", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/mprop.html");
        assertEquals("initProperyHtml('{\"名称\":\"柱\\'1\\\\\"\\n\"}')", shadowOf(page).getLastEvaluatedJavascript());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Mode 2 takes its title from the extra, shows a progress dialog until the page finishes
        // and runs no script.
        intent.putExtra("mode", 2).putExtra("title", "流程图").putExtra("url", "http://" + address() + "/x");
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        page = (WebView) activity.findViewById(R.id.webView);
        assertEquals("http://" + address() + "/x", shadowOf(page).getLastLoadedUrl());
        assertEquals("流程图", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        activity.findViewById(R.id.im_back).performClick();
        assertTrue(activity.isFinishing());

        // Without a mode extra, WebActivity finishes straight away.
        intent.removeExtra("mode");
        assertTrue(Robolectric.buildActivity(WebActivity.class, intent).setup().get().isFinishing());
    }
}
