/*
 * Drives the app's screens under Robolectric against the server started by AppTest. It covers a
 * login that also signs in to the chat service and saves the chat user, and the contacts tab's
 * message button opening the chat screen, whose logout ends the main screen. It also covers the
 * photo picker opened from a new site's photo grid. Screens are linked by hand: each started
 * intent is taken from the starting activity's shadow, the next activity is built from that
 * intent, and its result is fed back with receiveResult.
 */
package com.fennevik.model;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fennevik.model.activities.LoginActivity;
import com.fennevik.model.activities.MainActivity;
import com.fennevik.model.activities.MultiImageSelectorActivity;
import com.fennevik.model.frags.SiteDetailsFragment;
import com.fennevik.model.jchat.activity.ChatMainActivity;
import com.fennevik.model.jchat.utils.JChatPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import cn.jpush.im.android.api.JMessageClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat side of the login and the chat screen behind the contacts tab's message button; the photo picker that
 * a new site's photo grid opens.
 */
public class ChatAndPickerTest extends AppTest {

    /**
     * Fills in the login form and waits until the loading dialog closes, because the server's
     * reply arrives on another thread.
     */
    private LoginActivity login(String account) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        ((EditText) login.findViewById(R.id.et_server_address)).setText(address());
        ((EditText) login.findViewById(R.id.et_username)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Captured right after the click, so this is the dialog the click showed.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("login done", () -> !loading.isShowing());
        return login;
    }

    @Test
    public void loginSignsInToChatWithoutDotsDashesAndAtAndSavesTheChatUserOnce() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jchat_prefs", Context.MODE_PRIVATE);
        // A leftover avatar path from an earlier user, so the test can check that login removes
        // it.
        prefs.edit().putString("cached_avatar_path", "/avatar/of/the/last/user.png").commit();
        login("chen.jing@team-a");
        // The account chen.jing@team-a becomes chenjingteama once the dots, the dash and the at
        // sign are removed.
        assertEquals("chenjingteama", JChatPrefs.getCachedUsername());
        assertEquals("chenjingteama", prefs.getString("cached_password", null));
        // the stand-in chat service keeps no avatars: the last user's one is not kept
        assertNull(prefs.getString("cached_avatar_path", null));
        assertEquals("chenjingteama", JMessageClient.getMyInfo().getUserName());
        // A second login as the same user, after which the table must still hold exactly one row
        // for that name.
        login("chen.jing@team-a");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("chat_user.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "chat_user", "username = ?", new String[]{"chenjingteama"}));
        db.close();
    }

    @Test
    public void messageButtonOpensChatWhoseLogoutReturnsToLogin() throws Exception {
        LoginActivity login = login("wangqiang");
        Intent toMain = shadowOf(login).getNextStartedActivity();
        // Main is built from the intent login started, so it gets whatever extras login put there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(4).select();
        idle();
        assertTrue(shown(main.findViewById(R.id.im_message)));
        main.findViewById(R.id.im_message).performClick();
        ShadowActivity.IntentForResult toChat = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChatMainActivity.class.getName(), toChat.intent.getComponent().getClassName());

        ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class, toChat.intent).setup().get();
        assertEquals("wangqiang", ((TextView) chat.findViewById(R.id.tv_chat_username)).getText().toString());
        chat.findViewById(R.id.btn_chat_logout).performClick();
        assertNull(JMessageClient.getMyInfo());
        assertTrue(chat.isFinishing());
        // Main reacts to this result code by finishing and starting the login screen, as checked
        // below.
        assertEquals(0x10, shadowOf(chat).getResultCode());

        // Robolectric does not deliver results between activities, so the chat screen's result is
        // passed to main by hand.
        shadowOf(main).receiveResult(toChat.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Set by openNewSitePhotos and used later to read the activities main starts.
     */
    private MainActivity main;

    /** A new site's photo grid (site tab, "+"), with no photos yet. */
    private GridView openNewSitePhotos() throws Exception {
        // Sets up the session directly, with no login screen.
        signIn(1001, "1");
        main = startMain();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
        idle();
        main.findViewById(R.id.im_add).performClick();
        idle();
        // The grid is read through the fragment's static instance, which AppTest clears before
        // each test.
        return (GridView) SiteDetailsFragment.getInstance().getView().findViewById(R.id.gv_photo);
    }

    /**
     * The last tile is the add tile; with no photos it is the only one, at position 0.
     */
    private static void tapLast(GridView grid) {
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, last, last);
        idle();
    }

    private static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Every file gets PNG bytes, even notes.txt and the .JPG names, so what the picker
            // lists depends on file names and folders, not content.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private MultiImageSelectorActivity openPicker(Intent intent, final int tiles) throws Exception {
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.gv_pictures);
        // The pictures appear after setup returns, so the main looper keeps running until the tile
        // count matches.
        waitFor("pictures", () -> grid.getAdapter().getCount() == tiles);
        return picker;
    }

    private static boolean ticked(MultiImageSelectorActivity picker, int position) {
        GridView grid = (GridView) picker.findViewById(R.id.gv_pictures);
        // Builds a fresh row view from the adapter; a box that is hidden counts as not ticked.
        CheckBox box = (CheckBox) grid.getAdapter().getView(position, null, grid).findViewById(R.id.cb_picked);
        return shown(box) && box.isChecked();
    }

    private static int ticked(MultiImageSelectorActivity picker) {
        int count = 0;
        // Counts across every position, including the camera tile at 0.
        for (int i = 0; i < ((GridView) picker.findViewById(R.id.gv_pictures)).getAdapter().getCount(); i++) {
            count += ticked(picker, i) ? 1 : 0;
        }
        return count;
    }

    private static void tapTile(MultiImageSelectorActivity picker, int position) {
        ((GridView) picker.findViewById(R.id.gv_pictures)).performItemClick(null, position, position);
        idle();
    }

    @Test
    public void pickerListsPicturesKeepsDefaultsLimitsTakesPhotosAndFillsTheSiteGrid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File storage = Environment.getExternalStorageDirectory();
        for (int i = 0; i < 11; i++) {
            // Eleven pictures, alternating between DCIM and Pictures; p9 and p10 use an upper-case
            // .JPG extension.
            writePicture(new File(storage, (i % 2 == 0 ? "DCIM/" : "Pictures/") + "p" + i + (i < 9 ? ".png" : ".JPG")));
        }
        writePicture(new File(storage, "notes.txt"));
        writePicture(new File(storage, ".thumbnails/t.png"));
        GridView photos = openNewSitePhotos();
        // Only the add tile.
        assertEquals(1, photos.getAdapter().getCount());

        tapLast(photos);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), open.intent.getComponent().getClassName());
        assertTrue(open.intent.getBooleanExtra("show_camera", false));
        assertEquals(10, open.intent.getIntExtra("max_select_count", 0));
        assertEquals(new ArrayList<String>(), open.intent.getStringArrayListExtra("default_list"));
        assertEquals(1, open.intent.getIntExtra("select_count_mode", 0));
        // the camera tile and the eleven pictures, not the text file or the hidden folder
        MultiImageSelectorActivity picker = openPicker(open.intent, 12);
        tapTile(picker, 1);
        tapTile(picker, 2);
        // The second tap on tile 2 unticks it, so exactly one picture is left ticked.
        tapTile(picker, 2);
        assertEquals(1, ticked(picker));
        assertEquals("完成(1/10)", ((Button) picker.findViewById(R.id.btn_done)).getText().toString());

        // the camera tile: the system camera writes the picture where the picker asked
        tapTile(picker, 0);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test plays the camera by writing the picture to the path the picker put in
        // EXTRA_OUTPUT.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePicture(shot);
        // RESULT_OK arrives with no data, so the picker goes by the path it chose itself.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        ArrayList<String> first = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
        assertEquals(2, first.size());
        // The shot is added after the picture already ticked.
        assertEquals(shot.getAbsolutePath(), first.get(1));
        shadowOf(main).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Two photos plus the add tile.
        waitFor("two photos", () -> photos.getAdapter().getCount() == 3);

        // again: the two are ticked; at ten more are refused, the camera too
        tapLast(photos);
        open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(new HashSet<>(first), new HashSet<>(open.intent.getStringArrayListExtra("default_list")));
        // Thirteen tiles now: the camera, the eleven pictures and the shot.
        picker = openPicker(open.intent, 13);
        assertEquals(2, ticked(picker));
        // Twelve pictures with two already ticked: eight more taps reach ten, and the last two are
        // refused with the toast.
        for (int i = 1; i < 13; i++) {
            if (!ticked(picker, i)) {
                tapTile(picker, i);
            }
        }
        assertEquals(10, ticked(picker));
        assertEquals("最多只能选择10张图片", ShadowToast.getTextOfLatestToast());
        // At the limit, tapping the camera tile starts nothing.
        tapTile(picker, 0);
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
        picker.findViewById(R.id.btn_done).performClick();
        ArrayList<String> all = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
        assertEquals(10, all.size());
        assertTrue(all.containsAll(first));
        shadowOf(main).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Ten photos plus the add tile.
        waitFor("ten photos", () -> photos.getAdapter().getCount() == 11);
    }

    @Test
    public void withoutStoragePermissionTheSiteToastsAndAsksForIt() throws Exception {
        // No permissions are granted in this test.
        GridView photos = openNewSitePhotos();
        tapLast(photos);
        // the only screen started is the system's permission request, not the picker
        assertNull(shadowOf(main).getNextStartedActivityForResult().intent.getComponent());
        assertEquals(main.getString(R.string.mis_error_no_permission), ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The request asks for both storage permissions under request code 1.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
    }
}
