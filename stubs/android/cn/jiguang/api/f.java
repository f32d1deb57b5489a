// Stand-in for the push core's app-key accessor that the IM SDK calls.
package cn.jiguang.api;

public class f {
    private static final String DEFAULT_APP_KEY = "default";

    /** The app key users belong to when none is given. */
    public static String a() {
        return DEFAULT_APP_KEY;
    }
}
