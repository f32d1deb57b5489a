/*
 * Keeps the last chat username, password and avatar path in private shared preferences named
 * jchat_prefs. Each setter writes one key with apply, which returns before the disk write ends;
 * only the username has a getter.
 */
package com.fennevik.model.jchat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennevik.model.MyApplication;

/**
 * The chat account of the last successful chat sign-in, kept in shared preferences.
 */
public class JChatPrefs {

    private static final String PREFS_NAME = "jchat_prefs";
    private static final String KEY_USERNAME = "cached_username";
    private static final String KEY_PASSWORD = "cached_password";
    private static final String KEY_AVATAR_PATH = "cached_avatar_path";

    /**
     * Looked up on every call; needs MyApplication.context, which is set in the application's
     * onCreate.
     */
    private static SharedPreferences prefs() {
        return MyApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setCachedUsername(String username) {
        prefs().edit().putString(KEY_USERNAME, username).apply();
    }

    public static String getCachedUsername() {
        // null until setCachedUsername has been called once.
        return prefs().getString(KEY_USERNAME, null);
    }

    public static void setCachedPassword(String password) {
        prefs().edit().putString(KEY_PASSWORD, password).apply();
    }

    public static void setCachedAvatarPath(String path) {
        prefs().edit().putString(KEY_AVATAR_PATH, path).apply();
    }
}
