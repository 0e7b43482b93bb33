/*
 * Static helpers that start other apps or a browser, or check whether a package is installed. Each
 * start adds NEW_TASK, so a non-activity context can start it.
 */
package com.solnevik.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtil {

    /**
     * Opens the url in a browser. NEW_TASK lets a context that is not an activity start it too.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for the basic package info only; a lookup that finds the package is
            // treated as installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the app's launcher activity; nothing happens when the app has none.
     */
    public static void launchApp(Context context, String packageName) {
        // Null when the package is missing or has no MAIN/LAUNCHER activity, and then nothing is
        // started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
