// Stand-in for the okhttputils HTTP helper library (only the members the app calls), built on okhttp3.
package com.http.okhttp.utils;

import android.os.Handler;
import android.os.Looper;

import com.http.okhttp.utils.builder.GetBuilder;
import com.http.okhttp.utils.builder.PostFormBuilder;
import com.http.okhttp.utils.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    /**
     * A fixed default client, unlike okhttputils, where initClient replaces the client.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
