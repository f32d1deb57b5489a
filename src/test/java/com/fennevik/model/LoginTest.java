/*
 * Drives the login screen under Robolectric: open() builds and resumes LoginActivity into the
 * login field, tapLogin fills the three fields and clicks the button, and each test reads the
 * outcome from the next started activity, toasts, the latest dialog, AppConfig's static fields and
 * the login history database. Replies come from the inherited server, whose routes a test can swap
 * with replaceRoute or stop outright. Login results arrive asynchronously, so they are polled with
 * waitFor rather than read right after the click.
 */
package com.fennevik.model;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fennevik.model.activities.LoginActivity;
import com.fennevik.model.activities.MainActivity;
import com.fennevik.model.beans.LoginInfoBean;
import com.fennevik.model.db.LoginInfoDbHelper;
import com.fennevik.model.jchat.database.ChatUserManager;
import com.fennevik.model.jchat.utils.JChatPrefs;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.views.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen: signing in (history, chat, device registration, main screen), the project choice, the history.
 */
public class LoginTest extends AppTest {

    /**
     * Holds the screen of the latest open() call; every helper reads it, so open() must run first,
     * and a second open() points the helpers at the new screen.
     */
    private LoginActivity login;

    private LoginActivity open() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        return login;
    }

    private void tapLogin(String address, String user, String password) {
        text(R.id.et_server_address).setText(address);
        text(R.id.et_username).setText(user);
        text(R.id.et_password).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private EditText text(int id) {
        return (EditText) login.findViewById(id);
    }

    /**
     * peek leaves the intent queued, so repeated calls inside a waitFor keep seeing the same
     * started activity.
     */
    private Intent started() {
        return shadowOf(login).peekNextStartedActivity();
    }

    /**
     * A new helper per call reads the rows as they are now, so polling sees a row saved after the
     * main screen has started.
     */
    private static List<LoginInfoBean> history() {
        return new LoginInfoDbHelper(RuntimeEnvironment.getApplication()).getAllLoginInfos();
    }

    private static Dialog projectDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The loading dialog shown during a login is also a Dialog, so it is filtered out; the
        // result stays null until some other dialog is showing.
        return dialog instanceof LoadingDialog || dialog == null || !dialog.isShowing() ? null : dialog;
    }

    @Test
    public void loginSavesHistorySignsInChatRegistersDeviceAndOpensMain() throws Exception {
        open();
        tapLogin(address(), "lina", "123456");
        waitFor("main screen", () -> started() != null);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("1", AppConfig.currentProject.getPid());
        assertEquals(1002, AppConfig.userId);
        assertEquals("lina", JChatPrefs.getCachedUsername());
        assertTrue(ChatUserManager.getUser("lina", JMessageClient.getMyInfo().getAppKey()) != null);
        // The server's private devices map is read by reflection; it is keyed by the user id as a
        // string, and the registered entry's value starts with android:.
        Field devices = server.getClass().getDeclaredField("devices");
        devices.setAccessible(true);
        assertTrue(String.valueOf(((Map<?, ?>) devices.get(server)).get("1002")).startsWith("android:"));
        waitFor("login saved", () -> history().size() == 1);
        LoginInfoBean saved = history().get(0);
        // Joining the four fields gives one assertion; the saved login is marked as the default.
        assertEquals(address() + " lina 123456 true",
                saved.getAddress() + " " + saved.getUsername() + " " + saved.getPassword() + " " + saved.isDefault());
    }

    @Test
    public void rejectedLoginsToastAndStayOnLogin() throws Exception {
        open();
        // An empty address and an empty password are refused before any request, so their toasts
        // are checked at once without waiting.
        tapLogin("", "lina", "123456");
        assertEquals("请输入服务器地址", ShadowToast.getTextOfLatestToast());
        tapLogin(address(), "lina", "");
        assertEquals("请输入正确的用户名或密码", ShadowToast.getTextOfLatestToast());
        tapLogin(address(), "lina", "654321");
        // A wrong password reaches the server; after its failure toast the loading dialog must be
        // dismissed.
        waitForToast("登录失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a server that answers with an empty body or with text that is no login reply
        for (String reply : new String[]{"", "Service Unavailable"}) {
            replaceRoute("/lg", (route, method, args) -> reply);
            // Clearing toasts keeps waitForToast from matching the failure toast of the previous
            // attempt.
            ShadowToast.reset();
            tapLogin(address(), "lina", "123456");
            waitForToast("登录失败");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        server.stop();
        tapLogin(address(), "lina", "123456");
        // With the server stopped the toast becomes a connection error instead, and it names the
        // server's port.
        waitFor("connection error toast", () -> !"登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(String.valueOf(server.port())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started());
        assertFalse(login.isFinishing());
        // None of the refused or failed logins saved a history row.
        assertEquals(0, history().size());
    }

    @Test
    public void severalProjectsAreOfferedOnceEachAndTheChosenOneOpens() throws Exception {
        open();
        tapLogin(address(), "zhangwei", "123456");
        waitFor("project dialog", () -> projectDialog() != null);
        ListView list = ((AlertDialog) projectDialog()).getListView();
        ListAdapter items = list.getAdapter();
        // This user has two projects, so the choice dialog lists each name once, in this order,
        // and no screen starts until one is picked.
        assertEquals(2, items.getCount());
        assertEquals("滨江花园一期", items.getItem(0));
        assertEquals("城北学校项目", items.getItem(1));
        assertNull(started());
        // Picking position 1 makes the second project current before the main screen starts.
        list.performItemClick(items.getView(1, null, list), 1, 1);
        idle();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("2", AppConfig.currentProject.getPid());
        assertEquals("城北学校项目", AppConfig.currentProject.getPname());
    }

    @Test
    public void nextLoginFetchesTheNewUsersDepartmentRole() throws Exception {
        open();
        tapLogin(address(), "zhangwei", "123456");
        waitFor("project dialog", () -> projectDialog() != null);
        ListView list = ((AlertDialog) projectDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The first user's main screen fetches role 1; the second login must replace it with 2
        // rather than leave the earlier value.
        startMain();
        waitFor("zhangwei's role", () -> AppConfig.departmentRole == 1);
        open();
        tapLogin(address(), "lina", "123456");
        // started() still holds the first login's main screen: this login screen closes once it opens its own
        waitFor("main screen", () -> login.isFinishing());
        startMain();
        waitFor("lina's role", () -> AppConfig.departmentRole == 2);
    }

    @Test
    public void historyFillsTheLastDefaultLoginAndOffersEverySavedAddress() throws Exception {
        // The same port under the host name localhost gives a second, distinct saved address.
        String other = "localhost:" + server.port();
        LoginInfoDbHelper db = new LoginInfoDbHelper(RuntimeEnvironment.getApplication());
        db.saveLoginInfo(info(address(), "lina"));
        db.saveLoginInfo(info(other, "zhangwei"));
        // Saving the first address again with a third user: this last saved login fills the form
        // on open, while the address list shows each address once, in first-saved order.
        db.saveLoginInfo(info(address(), "wangqiang"));
        open();
        waitFor("default login filled", () -> text(R.id.et_username).getText().toString().equals("wangqiang"));
        assertEquals(address(), text(R.id.et_server_address).getText().toString());
        assertEquals("123456", text(R.id.et_password).getText().toString());
        login.findViewById(R.id.im_login_list).performClick();
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(address(), list.getAdapter().getItem(0));
        assertEquals(other, list.getAdapter().getItem(1));
        // Picking the second address fills the form with that address and the username saved with
        // it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        assertEquals(other, text(R.id.et_server_address).getText().toString());
        assertEquals("zhangwei", text(R.id.et_username).getText().toString());
    }

    private static LoginInfoBean info(String address, String user) {
        LoginInfoBean bean = new LoginInfoBean();
        bean.setAddress(address);
        bean.setUsername(user);
        bean.setPassword("123456");
        return bean;
    }
}
