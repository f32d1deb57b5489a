package com.fennevik.model;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    /**
     * The application context, for toasts and files outside any screen. Set in onCreate.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
