/*
 * Robolectric tests that sign in, open the contacts tab of MainActivity and check its list through
 * the adapter's own row views, which rows() flattens into one string compared against ALL. The
 * tests drive the screen as a user would: search() types into the toolbar field and presses Enter,
 * touch() sends raw motion events, and tap() clicks a row and returns the activity it started, or
 * null. openTab() must run before rows(), search() or tap(), since it sets main and list. The
 * ShadowCallPermission class shadow makes call intents fail unless CALL_PHONE is granted, so a
 * test that taps a person either grants it first or expects the failure toast.
 */
package com.fennevik.model;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevik.model.activities.MainActivity;
import com.fennevik.model.adapters.ContactAdapter;
import com.fennevik.model.beans.ContactBean;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts tab (tab 4 of MainActivity): the project's contacts under department headings, pull to refresh,
 * the toolbar search and a call on tap.
 */
@Config(shadows = ContactsTest.ShadowCallPermission.class)
public class ContactsTest extends AppTest {

    /**
     * The full list as rows() renders it, in display order, with headings and people joined by
     * "|". Other expectations are derived from it; after the pull test's server edit, for example,
     * 13800001002 is replaced by 13900009999.
     */
    private static final String ALL = "#工程部|张伟 13800001001|赵敏 13800001004|#监理部|李娜 13800001002|#施工队|王强 13800001003";

    /** As the platform does: ACTION_CALL without CALL_PHONE throws SecurityException (Robolectric does not check it). */
    @Implements(Instrumentation.class)
    public static class ShadowCallPermission extends ShadowInstrumentation {
        /**
         * Replaces Robolectric's start path for every activity launched in these tests.
         */
        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            // Only ACTION_CALL intents are checked; every other intent goes to the normal path
            // unchanged.
            if (Intent.ACTION_CALL.equals(intent.getAction()) && who.checkCallingOrSelfPermission(
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // The exception reaches the caller of startActivity, so the app must catch it for
                // callWithoutPermissionToastsInsteadOfCrashing to see a toast instead of a test
                // failure.
                throw new SecurityException("Permission Denial: CALL_PHONE");
            }
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
        }
    }

    /**
     * Both fields are set by openTab() and read by every helper below.
     */
    private MainActivity main;
    private ListView list;

    /**
     * Signs in as user 1001 and selects tab index 4, then waits because the contacts arrive
     * asynchronously. A count above zero means the first load has finished.
     */
    private void openTab() throws Exception {
        signIn(1001, "1");
        main = startMain();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(4).select();
        list = (ListView) main.findViewById(R.id.lv_contacts);
        waitFor("contacts", () -> list.getAdapter().getCount() > 0);
    }

    /** What the list shows: "#department" for a heading, "name telephone" for a person. */
    private String rows() {
        // Each row is inflated fresh (convertView null), so no recycled view can leak an earlier
        // row's visibility. A row whose tag view is shown counts as a heading; any other row
        // counts as a person.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView tag = (TextView) row.findViewById(R.id.tv_item_tag);
            // The separator goes in only once the builder holds something, so the first entry has
            // no leading "|".
            b.append(b.length() > 0 ? "|" : "").append(shown(tag) ? "#" + tag.getText()
                    : ((TextView) row.findViewById(R.id.tv_item_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_item_description)).getText());
        }
        return b.toString();
    }

    /**
     * Asserts that the field is visible first, so a test fails early if the tab hides the search
     * box. Both the down and the up Enter event are sent, and idle() lets the filter run before
     * the caller reads rows().
     */
    private void search(String text) {
        EditText edit = (EditText) main.findViewById(R.id.et_search);
        assertTrue(shown(edit));
        edit.requestFocus();
        edit.setText(text);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /**
     * The row's position doubles as its id. getNextStartedActivity consumes the recorded intent
     * and returns null when nothing started, which is how a tap on a heading or a denied call
     * shows up.
     */
    private Intent tap(int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Down time and event time are both now, with meta state 0. The event is recycled only after
     * dispatch has returned.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Covers the first load, a server-side change and a pull-to-refresh that must show the change
     * and a last-update tip.
     */
    @Test
    public void listsContactsUnderDepartmentHeadingsAndPullReloads() throws Exception {
        openTab();
        assertEquals(ALL, rows());
        // other tabs use the same ids: look inside the contacts page
        View page = (View) list.getParent().getParent();
        TextView tips = (TextView) page.findViewById(R.id.tv_refresh_tips);
        // Before any refresh the tip is empty.
        assertEquals("", tips.getText().toString());

        // the directory changes on the server; the user pulls the list down
        Field users = server.getClass().getDeclaredField("users");
        users.setAccessible(true);
        ((JsonArray) users.get(server)).get(1).getAsJsonObject().addProperty("telephone", "13900009999");
        View refresh = page.findViewById(R.id.srl_process);
        float x = refresh.getWidth() / 2f;
        touch(refresh, MotionEvent.ACTION_DOWN, x, 5);
        // Drags from y=5 to y=805 in 20-pixel steps, which is 40 moves. That is far enough that
        // the layout is refreshing on release, as the next assertion requires.
        for (int y = 25; y <= 805; y += 20) {
            touch(refresh, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(refresh, MotionEvent.ACTION_UP, x, 805);
        assertTrue("pulled far enough", ((android.support.v4.widget.SwipeRefreshLayout) refresh).isRefreshing());
        // the refresh starts at the end of the spinner's move animation, which ends as frames are drawn;
        // Robolectric draws none, so end it as the last frame does
        Field spinner = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        spinner.setAccessible(true);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Calling onAnimationEnd on the spinner view stands in for the last animation frame.
        // Without it the refresh listener would never fire and waitFor would time out.
        end.invoke(spinner.get(refresh));
        waitFor("reload", () -> rows().contains("李娜 13900009999"));
        assertEquals(ALL.replace("13800001002", "13900009999"), rows());
        // The spinner must stop once the reload has arrived.
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) refresh).isRefreshing());
        // the tip tells when the list was loaded before this refresh
        String tip = tips.getText().toString();
        // The tip must carry a real earlier load time, not the 无 used when there was none.
        assertTrue(tip, tip.startsWith("最后更新时间:") && !tip.endsWith("无"));
    }

    /**
     * A department match keeps the heading and all its members, while a name match keeps only the
     * person, with no heading.
     */
    @Test
    public void searchKeepsMatchingDepartmentsOrNamesUntilCancelledOrTouchedOutside() throws Exception {
        openTab();
        search("监理");
        assertEquals("#监理部|李娜 13800001002", rows());
        assertTrue(shown(main.findViewById(R.id.im_cancel)));
        main.findViewById(R.id.im_cancel).performClick();
        assertEquals(ALL, rows());
        assertEquals("", ((EditText) main.findViewById(R.id.et_search)).getText().toString());

        search("赵");
        assertEquals("赵敏 13800001004", rows());
        // a touch that no view takes (the line under the toolbar) reaches the screen's root
        View root = main.findViewById(R.id.ll_layout);
        View line = main.findViewById(R.id.viewpager);
        // Half a pixel above the view pager's top lands on the line under the toolbar, so the down
        // event reaches ll_layout, and the search must then reset to ALL.
        touch(root, MotionEvent.ACTION_DOWN, 10, line.getTop() - 0.5f);
        assertEquals(ALL, rows());

        // a blank query filters nothing
        search("监理");
        // After the blank search the 监理 filter from the line above stays in force.
        search("  ");
        assertEquals("#监理部|李娜 13800001002", rows());
    }

    /**
     * Positions follow ALL: 0 is #工程部, 3 is #监理部 and 4 is 李娜, so tap(4) dials 13800001002 and
     * tap(3) starts nothing. After the search, position 0 is the heading and 1 is 李娜.
     */
    @Test
    public void tappingContactCallsTheRowShownAndHeadingsDoNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        openTab();
        Intent call = tap(4);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800001002", call.getDataString());
        assertNull(tap(3));

        // after a search the tap takes the row from the list shown
        search("监理");
        assertNull(tap(0));
        assertEquals("tel:13800001002", tap(1).getDataString());
    }

    /**
     * Mode 2 with one selected bean; the observer counts data-set-change notifications so that
     * binding a row is shown to trigger none.
     */
    @Test
    public void pickerBindsTheSelectedContactOnceWhenOnlyOneMayBeSelected() {
        ContactBean picked = new ContactBean();
        picked.setSelected(true);
        ContactAdapter adapter = new ContactAdapter(RuntimeEnvironment.getApplication(), Collections.singletonList(picked));
        adapter.setMode(2);
        final int[] refreshes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // singleSelectMode is static and would outlive this test, so the finally block restores
        // false even when an assertion fails.
        ContactAdapter.singleSelectMode = true;
        try {
            assertTrue(((CheckBox) adapter.getView(0, null, null).findViewById(R.id.cb_selected)).isChecked());
            assertEquals("binding asks for no new binding", 0, refreshes[0]);
            assertTrue(picked.isSelected());
        } finally {
            ContactAdapter.singleSelectMode = false;
        }
    }

    /**
     * CALL_PHONE is not granted here, so tapping 张伟 at position 1 makes the shadow throw. No
     * activity is recorded, and the latest toast must be call_faided_toast.
     */
    @Test
    public void callWithoutPermissionToastsInsteadOfCrashing() throws Exception {
        openTab();
        assertNull(tap(1));
        assertEquals(main.getString(R.string.call_faided_toast), ShadowToast.getTextOfLatestToast());
    }
}
