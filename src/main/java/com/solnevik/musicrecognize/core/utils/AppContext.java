/*
 * Keeps the application context in a static field for code that has no Context at hand. init must
 * be called first, or getAppContext and getInstance throw a RuntimeException. It also builds the
 * intent that brings MainActivity back as the launcher entry.
 */
package com.solnevik.musicrecognize.core.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solnevik.musicrecognize.page.MainActivity;

public class AppContext {

    private static Context appContext;
    private AppContext() {

    }

    public static Context getAppContext() {
        return getInstance().appContext;
    }

    public static void init(Context context) {
        appContext = context;
    }

    public static Intent createLauncherIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(context, MainActivity.class));
        // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity and closes the screens above it;
        // NEW_TASK lets a non-activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }


    public static AppContext getInstance() {
        if (appContext == null) {
            throw new RuntimeException("please init AppContext at first");
        }
        return AppContextInstanceHolder.instance;
    }

    private static class AppContextInstanceHolder {
        private static AppContext instance = new AppContext();
    }

}
