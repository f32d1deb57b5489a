package com.fennevik.model;

import android.os.Looper;
import android.view.View;

import com.fennevik.model.activities.MainActivity;
import com.fennevik.model.beans.ProjectBean;
import com.fennevik.model.frags.ProcessDetailsFragment;
import com.fennevik.model.frags.ProcessListFragment;
import com.fennevik.model.frags.SiteDetailsFragment;
import com.fennevik.model.frags.SiteListFragment;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.views.ImageSelectorBuilder;
import com.fennevik.server.StandInServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the stand-in server on 127.0.0.1: starts a fresh server per test,
 * clears the app's static session and singletons (Robolectric keeps app statics between tests), and waits for
 * replies that arrive on other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        for (Class<?> single : new Class<?>[]{SiteDetailsFragment.class, SiteListFragment.class,
                ProcessDetailsFragment.class, ProcessListFragment.class, ImageSelectorBuilder.class}) {
            setStatic(single, "instance", null);
        }
        AppConfig.currentProject = null;
        AppConfig.departmentRole = -1;
        AppConfig.userId = 0;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the stand-in server answers on a path, given the route that stood there and the call to it. */
    protected interface RouteReply {
        Object reply(Object route, Method method, Object[] args) throws Throwable;
    }

    /** Puts reply in front of the stand-in server's route for path. */
    @SuppressWarnings("unchecked")
    protected void replaceRoute(String path, RouteReply reply) throws Exception {
        Field field = StandInServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        Map<String, Object> routes = (Map<String, Object>) field.get(server);
        Object route = routes.get(path);
        Class<?> type = Class.forName(StandInServer.class.getName() + "$Route");
        routes.put(path, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> reply.reply(route, method, args)));
    }

    protected String address() {
        return "127.0.0.1:" + server.port();
    }

    /** The session that LoginActivity leaves behind after a login of this user into this project. */
    protected void signIn(int userId, String pid) {
        AppConfig.setServerAddress(address());
        AppConfig.userId = userId;
        AppConfig.currentProject = new Gson().fromJson("{\"pid\":\"" + pid + "\"}", ProjectBean.class);
    }

    protected MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies come from the server on other threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
