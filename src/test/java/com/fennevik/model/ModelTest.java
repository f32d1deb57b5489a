/*
 * Tests the model tab of MainActivity. open() signs in, starts the main screen, finds
 * ModelFragment's WebView and optionally reports the page as finished. The tests click the tab's
 * views and play the page's side by answering the last evaluateJavascript callback (answer) or
 * calling the chrome client's onJsAlert (alert). Model files live in AppConfig.modelDir, which
 * clearModels empties before each test together with Config.status and Config.floorName, so disk
 * and static state do not carry over. chooseList opens the toolbar popup, whose rows show whether
 * a model is downloaded and whether it is selected.
 */
package com.fennevik.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.fennevik.model.activities.MainActivity;
import com.fennevik.model.activities.WebActivity;
import com.fennevik.model.beans.SiteBean;
import com.fennevik.model.frags.ModelFragment;
import com.fennevik.model.frags.SiteDetailsFragment;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.utils.Config;
import com.fennevik.model.utils.Utils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The model tab: choosing a model from the toolbar popup, the viewer buttons, a tapped element's info, relating a
 * new site to a model element, and the toolbar scan. The page's JavaScript does not run under Robolectric: the tests
 * check the calls the app makes into the page and hand the page's answers back the way the app reads them.
 */
public class ModelTest extends AppTest {

    /**
     * Names of the two models the server lists, in the popup's row order; only TOWER is written to
     * disk by the tests.
     */
    private static final String TOWER = "binjiang-tower3.rvt", MEP = "binjiang-tower3-mep.rvt";
    /**
     * An element message as an alert delivers it: comma-separated fields starting with the element
     * id and floor and ending with the element name.
     */
    private static final String COLUMN = "E101,F1,1.0,2.0,3.0,10,20,30,柱KZ1";

    private MainActivity main;
    private WebView page;

    @Before
    public void clearModels() {
        Config.status = 0;
        Config.floorName = null;
        File[] files = new File(AppConfig.modelDir).listFiles();
        // listFiles returns null when the directory does not exist, which the loop condition
        // covers.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    @Test
    public void choosingModelsDownloadsMissingOnesAndMarksSelection() throws Exception {
        String towerText = "{\"name\":\"tower\",\"elements\":[{\"eid\":\"E101\"}]}";
        writeModel(TOWER, towerText);
        open(true);
        final ListView list = chooseList();
        // Row info is filled asynchronously: the file on disk reads as downloaded, the other model
        // as still in the cloud.
        waitFor("the file on disk marked", () -> "模型已下载".equals(info(list, 0)));
        assertEquals("模型还在云端", info(list, 1));

        // performItemClick with a null view still reaches the list's item listener; the cloud
        // model is downloaded before it is loaded.
        list.performItemClick(null, 1, 1);
        waitForToast("模型文件下载成功");
        // The expected load call carries the file text with its spaces removed, so the text is
        // read back from disk and stripped the same way.
        String mepText = Utils.readFile(AppConfig.modelDir + MEP);
        assertTrue(mepText.contains("E401"));
        awaitLoad(mepText.replace(" ", ""), false, MEP);
        assertEquals("F2", Config.floorName);
        assertTrue(marked(list, 1));
        assertEquals("模型已下载", info(list, 1));

        // single select: the earlier mark goes; the file on disk is loaded without a download
        main.findViewById(R.id.im_choose).performClick();
        list.performItemClick(null, 0, 0);
        awaitLoad(towerText, false, TOWER);
        assertTrue(marked(list, 0));
        assertFalse(marked(list, 1));

        // multi select keeps the earlier mark and asks the page to add the model
        main.findViewById(R.id.im_choose).performClick();
        ((Switch) latestPopup().getContentView().findViewById(R.id.sc_add)).setChecked(true);
        // The popup's switch turns on add mode, which passes true as the load call's second
        // argument.
        list.performItemClick(null, 1, 1);
        awaitLoad(mepText.replace(" ", ""), true, MEP);
        assertTrue(marked(list, 0));
        assertTrue(marked(list, 1));
    }

    @Test
    public void loadingNeedsThePageAndTheFile() throws Exception {
        writeModel(TOWER, "{}");
        open(false);
        final ListView list = chooseList();
        waitFor("the file on disk marked", () -> "模型已下载".equals(info(list, 0)));
        list.performItemClick(null, 0, 0);
        waitForToast("请等待网页加载完成");
        // Before onPageFinished the click is refused with a toast, and no script is evaluated at
        // all.
        assertNull(shadowOf(page).getLastEvaluatedJavascript());

        loaded(page);
        // The row still reads as downloaded, but the file is gone when the click reads it, so
        // loading fails with no script call and no mark.
        new File(AppConfig.modelDir + TOWER).delete();
        main.findViewById(R.id.im_choose).performClick();
        list.performItemClick(null, 0, 0);
        waitForToast("模型文件加载失败");
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        assertFalse(marked(list, 0));

        // plain line ends, a quote and a backslash reach the page inside one intact literal
        writeModel(TOWER, "{\"name\":\"O'Neil\\\\1\",\n\"elements\":[]}\r\n");
        main.findViewById(R.id.im_choose).performClick();
        list.performItemClick(null, 0, 0);
        // Worked example: the file holds a single quote, two backslashes, an inner line feed and a
        // trailing CR LF; the call receives the quote as backslash-quote, four backslashes,
        // backslash-n for the line feed, and no trailing CR LF, so the model stays inside one
        // single-quoted argument.
        awaitLoad("{\"name\":\"O\\'Neil\\\\\\\\1\",\\n\"elements\":[]}", false, TOWER);
        assertTrue(marked(list, 0));
    }

    @Test
    public void viewerButtonsCallThePage() throws Exception {
        open(true);
        View fragment = modelFragment().getView();
        ImageView move = (ImageView) fragment.findViewById(R.id.im_move);
        move.performClick();
        // The move button toggles: the first click sends mode 1 and shows the selected icon, the
        // second sends mode 3 and restores the plain one.
        assertEquals("moveModelWithOffset(0.0, 0.0, 0.0,1)", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(R.mipmap.move_seleted, shadowOf(move.getDrawable()).getCreatedFromResId());
        move.performClick();
        assertEquals("moveModelWithOffset(0.0, 0.0, 0.0,3)", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(R.mipmap.move, shadowOf(move.getDrawable()).getCreatedFromResId());

        fragment.findViewById(R.id.im_return).performClick();
        assertEquals("returnToInit()", shadowOf(page).getLastEvaluatedJavascript());

        View back = fragment.findViewById(R.id.im_back);
        fragment.findViewById(R.id.im_hide).performClick();
        assertEquals("hidModelAction()", shadowOf(page).getLastEvaluatedJavascript());
        // The hide call's answer decides the back button: the JSON string noselect toasts and
        // keeps it hidden, while yes shows it.
        answer("\"noselect\"");
        assertEquals("请先选中一个模型!", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(back));
        fragment.findViewById(R.id.im_hide).performClick();
        answer("\"yes\"");
        assertTrue(shown(back));

        back.performClick();
        assertEquals("canclehidModelAction()", shadowOf(page).getLastEvaluatedJavascript());
        // After canclehidModelAction, an answer of 1 keeps the back button shown, while 0 and -1
        // hide it.
        answer("1");
        assertTrue(shown(back));
        back.performClick();
        answer("0");
        assertFalse(shown(back));
        fragment.findViewById(R.id.im_hide).performClick();
        answer("\"yes\"");
        back.performClick();
        answer("-1");
        assertFalse(shown(back));
    }

    @Test
    public void tappedElementShowsInfoAndOpensItsProperties() throws Exception {
        open(true);
        View fragment = modelFragment().getView();
        fragment.findViewById(R.id.im_info).performClick();
        assertEquals("请先选中一个模型!", ShadowToast.getTextOfLatestToast());

        alert(COLUMN);
        // An alert with a full element message toasts the element's name, its last field.
        assertEquals("柱KZ1", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        fragment.findViewById(R.id.im_info).performClick();
        waitFor("the property page", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("mode", 0));
        assertEquals("file:///android_asset/mprop.html", intent.getStringExtra("url"));
        // The property data is a JSON object string; WebActivity passes it unchanged inside single
        // quotes to initProperyHtml once its page finishes.
        String data = intent.getStringExtra("data");
        assertEquals("600×600", new JSONObject(data).getString("截面"));
        WebView propPage = (WebView) Robolectric.buildActivity(WebActivity.class, intent).setup().get()
                .findViewById(R.id.webView);
        loaded(propPage);
        assertEquals("initProperyHtml('" + data + "')", shadowOf(propPage).getLastEvaluatedJavascript());

        // an element without properties; a message that is no element does not count as a selection
        alert("E201,F2,2.5,5.0,6.0,25,50,60,楼板LB2");
        fragment.findViewById(R.id.im_info).performClick();
        waitForToast("模型暂无详情");
        // The toast count taken before the bare-id alert shows that such an alert toasts nothing.
        int toasts = ShadowToast.shownToastCount();
        alert("E201");
        assertEquals(toasts, ShadowToast.shownToastCount());
        fragment.findViewById(R.id.im_info).performClick();
        assertEquals("请先选中一个模型!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void newSiteTakesItsRelationFromATappedModelElement() throws Exception {
        open(true);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
        idle();
        // Tab 2 holds the sites; its add button opens the new site form in SiteDetailsFragment.
        main.findViewById(R.id.im_add).performClick();
        waitFor("the new site form", () -> SiteDetailsFragment.getInstance().getView() != null);
        View form = SiteDetailsFragment.getInstance().getView();
        jumpToModel(form, pager);
        alert(COLUMN);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认选择此模型?", shadowOf(confirm).getTitle().toString());
        // In this confirm dialog the negative button accepts the element, moving the pager back to
        // tab 2 with Config.status 1, while the positive button further down keeps the model tab
        // at status 2.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1, Config.status);
        assertEquals("E101", ((TextView) form.findViewById(R.id.tv_relation)).getText().toString());
        SiteBean site = SiteDetailsFragment.getInstance().getSite();
        assertEquals("E101", site.getElementid());
        // Traced from COLUMN: its values 1.0, 2.0 and 3.0 form the GPS JSON, and 10 and 30 become
        // the X and Z positions.
        assertEquals("{\"x\":1.0,\"y\":2.0,\"z\":3.0}", site.getPositionGpsX());
        assertEquals("10", site.getPositionX());
        assertEquals("30", site.getPositionZ());

        // cancel keeps the model tab waiting for a choice; a message too short for a location is refused
        jumpToModel(form, pager);
        alert("E102");
        // The same dialog object is shown again for the next alert, so the earlier reference is
        // still valid.
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, Config.status);
        alert("E102");
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // An id alone lacks the location fields, so accepting it only toasts that parameters are
        // missing.
        assertEquals("模型选择失败,参数不全", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps the relation row, confirms the jump with the positive button of the support-library
     * dialog, and checks that the pager is on the model tab with Config.status 2, the state in
     * which an alert becomes a site relation.
     */
    private static void jumpToModel(View form, ViewPager pager) {
        form.findViewById(R.id.ll_relation).performClick();
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, Config.status);
    }

    @Test
    public void toolbarScanShowsTheScannedText() throws Exception {
        open(false);
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
        idle();
        scan("E101,F1,1,2,3");
        // The scanned text comes back as an activity result and is toasted as it is; an empty scan
        // gives the failure toast instead.
        assertEquals("E101,F1,1,2,3", ShadowToast.getTextOfLatestToast());
        scan("");
        assertEquals("扫描失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With pageLoaded false the WebView stays unfinished, which the refusal test needs; the URL
     * check confirms that the fragment loaded the model page.
     */
    private void open(boolean pageLoaded) {
        signIn(1001, "1");
        main = startMain();
        page = (WebView) modelFragment().getView().findViewById(R.id.webView);
        assertEquals("file:///android_asset/appmodel.html", shadowOf(page).getLastLoadedUrl());
        if (pageLoaded) {
            loaded(page);
        }
    }

    private static void loaded(WebView webView) {
        // Robolectric loads no page, so the client's onPageFinished is called by hand with the
        // last loaded URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        idle();
    }

    private ModelFragment modelFragment() {
        // The fragment is found by type among the attached fragments, not by tab position.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ModelFragment) {
                return (ModelFragment) fragment;
            }
        }
        throw new AssertionError("no model tab");
    }

    private ListView chooseList() throws Exception {
        main.findViewById(R.id.im_choose).performClick();
        // Waits until the popup shows and its list holds both models, since the list fills
        // asynchronously.
        waitFor("the model list", () -> latestPopup() != null && latestPopup().isShowing()
                && ((ListView) latestPopup().getContentView().findViewById(R.id.lv_model)).getCount() == 2);
        return (ListView) latestPopup().getContentView().findViewById(R.id.lv_model);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so each read reflects the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String info(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_info)).getText().toString();
    }

    private static boolean marked(ListView list, int position) {
        return shown(row(list, position).findViewById(R.id.im_select));
    }

    private void awaitLoad(String content, boolean add, String id) throws Exception {
        // Example: loadModelByJS('{}',false,'binjiang-tower3.rvt') for the tower with add mode
        // off; the content and id are quoted, the flag is not.
        final String js = "loadModelByJS('" + content + "'," + add + ",'" + id + "')";
        waitFor(js, () -> js.equals(shadowOf(page).getLastEvaluatedJavascript()));
        assertFalse(latestPopup().isShowing());
        // The popup must already be closed when the call is made; answering 1 then reports a
        // successful load to the app.
        answer(String.valueOf(1));
    }

    private void answer(String value) {
        // Only the callback of the latest evaluated script is answered, so each answer must follow
        // the call it belongs to.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        idle();
    }

    private void alert(String message) {
        final boolean[] confirmed = {false};
        // The receiver runs when the app confirms the alert; the flag and the true return value
        // show that the app handled the alert itself.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        ShadowWebView shadow = shadowOf(page);
        assertTrue(shadow.getWebChromeClient().onJsAlert(page, shadow.getLastLoadedUrl(), message, result));
        assertTrue(confirmed[0]);
        idle();
    }

    private void scan(String text) {
        main.findViewById(R.id.im_scan).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        ((EditText) scanner.findViewById(android.R.id.edit)).setText(text);
        // Typing into the edit field and clicking button1 makes the scanner finish with a result.
        scanner.findViewById(android.R.id.button1).performClick();
        assertTrue(scanner.isFinishing());
        // Separately built activities share no result path, so the scanner's result code and
        // intent are handed to the main screen by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    private static void writeModel(String name, String text) throws Exception {
        // mkdirs is needed because clearModels only deletes files and the directory may not exist
        // yet.
        new File(AppConfig.modelDir).mkdirs();
        FileOutputStream out = new FileOutputStream(AppConfig.modelDir + name);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
