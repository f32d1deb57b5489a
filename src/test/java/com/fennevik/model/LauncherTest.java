/*
 * Asks the package manager for the app's launch intent, starts the activity it names with that
 * intent, checks that the address, username and password fields and the login button are visible,
 * then prints the visible texts of the window. describe walks the view tree depth first from the
 * decor view, appending to one StringBuilder that is printed once at the end.
 */
package com.fennevik.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The start of the app: the activity that the manifest marks MAIN/LAUNCHER starts and shows the login form.
 * README's start command runs this test, which prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityShowsLoginForm() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package manager returns null when no activity is marked as launcher, so this check
        // must come before getComponent is read.
        assertNotNull("the manifest marks a launcher activity", launch);
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        for (int id : new int[]{R.id.et_server_address, R.id.et_username, R.id.et_password, R.id.btn_login}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        StringBuilder screen = new StringBuilder("Screen of " + cls.getSimpleName() + ":\n");
        describe(activity.getWindow().getDecorView(), screen);
        System.out.print(screen);
    }

    /**
     * A view that is not VISIBLE ends the walk for its whole subtree; a TextView counts as a leaf,
     * so only ViewGroups are descended into.
     */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "[field] " : view.isClickable() ? "[button] " : "";
            // Text wins when present; an empty view falls back to its hint, and one with neither
            // prints nothing because of the length check below.
            CharSequence shown = text.getText().length() > 0 || text.getHint() == null ? text.getText() : text.getHint();
            if (shown.length() > 0) {
                out.append("  ").append(kind).append(shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
