/*
 * Builds MainActivity under Robolectric after signIn and checks the five tab titles and icons, the
 * site and process badges on tabs 2 and 3, the department role fetched once, back handling, and
 * the return to login when no project is set. Badges and role arrive asynchronously and are polled
 * with waitFor. The activity controller drives a stop and restart so that the screen refreshes its
 * badges for a changed project.
 */
package com.fennevik.model;

import android.support.design.widget.TabLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevik.model.activities.LoginActivity;
import com.fennevik.model.activities.MainActivity;
import com.fennevik.model.beans.ProjectBean;
import com.fennevik.model.utils.AppConfig;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's frame: the five tabs, the to-do badges, the role fetch, the session check and back.
 */
public class MainScreenTest extends AppTest {

    /**
     * Finds the badge view tv_tips inside the custom view of the tab at that index; index 2
     * carries the site count and 3 the process count.
     */
    private static TextView badge(MainActivity main, int tab) {
        return (TextView) ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(tab).getCustomView().findViewById(R.id.tv_tips);
    }

    @Test
    public void tabsBadgesFromUndoCountRoleFetchedOnceAndBackMovesTaskToBack() throws Exception {
        signIn(1001, "1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tablayout);
        int[] titles = {R.string.model_management, R.string.document_management, R.string.site_management, R.string.process,
                R.string.contacts};
        int[] icons = {R.drawable.tab_model_selector, R.drawable.tab_document_selector, R.drawable.tab_site_selector,
                R.drawable.tab_process_selector, R.drawable.tab_contacts_selector};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(main.getString(titles[i]),
                    ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab)).getText().toString());
            ImageView icon = (ImageView) tabs.getTabAt(i).getCustomView().findViewById(R.id.img_tab);
            // getCreatedFromResId matches the drawable against the selector resource it was
            // inflated from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // zhangwei waits on 3 sites and has 2 processes to do in project 1
        waitFor("badges", () -> shown(badge(main, 2)) && shown(badge(main, 3)));
        assertEquals("3", badge(main, 2).getText().toString());
        assertEquals("2", badge(main, 3).getText().toString());
        waitFor("department role", () -> AppConfig.departmentRole == 1);

        // back in front in project 2 (1 site, no process): the badges follow, the role is not fetched again
        AppConfig.currentProject = new Gson().fromJson("{\"pid\":\"2\"}", ProjectBean.class);
        // Setting the role to 2 by hand lets the test see whether a second fetch would overwrite
        // it; cycling the controller from pause to resume makes the screen reload its badges for
        // project 2.
        AppConfig.departmentRole = 2;
        controller.pause().stop().restart().start().resume();
        // Project 2 has no process, so the process badge is hidden while the site badge shows 1.
        waitFor("badges of project 2", () -> !shown(badge(main, 3)));
        assertEquals("1", badge(main, 2).getText().toString());
        assertTrue(shown(badge(main, 2)));
        // Idling for 500 ms gives any second role request time to land; the role still being 2
        // shows that none was made.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(2, AppConfig.departmentRole);

        main.onBackPressed();
        // Back moves the task to the back instead of finishing the activity.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void withoutProjectTheScreenGoesBackToLogin() throws Exception {
        AppConfig.setServerAddress(address());
        // Only the server address is set and no project, so create() alone is enough for the
        // screen to toast, start LoginActivity and finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        idle();
        assertEquals("当前会话过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
