/*
 * Assorted helpers. They hand an APK to the system installer, launch an installed app found by
 * part of its package name, and read the install channel once and cache it in AppSetting. They
 * also format floats, give date stamps and jittered timestamps, and convert between kilograms and
 * pounds. The channel field and the Random are shared static state.
 */
package com.solnevik.musicrecognize.core.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.meituan.android.walle.WalleChannelReader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Utils {
    private static String channel;

    static Random random = new Random();

    public static void installApk(Context context, String filePath) {
        // Any exception from building the file URI or starting the installer is printed and
        // dropped.
        try {
            installApkFile(context, new File(filePath));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void installApkFile(Context context, File file) {
        // Does nothing for a null context, a null or missing file, or a directory.
        if (file == null || context == null || file.exists() == false
                || !file.isFile()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void openWechat(Context context) {
        launchAppMatching(context, "com.tencent.mm");
    }

    /**
     * Makes the same URI choice as installApkFile, without starting anything.
     */
    public static Uri getApkUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static String getChannel(Context context) {
        SpBase appSetting = AppSetting.getInstance();

        // When nothing is stored, the channel is read through WalleChannelReader with "" as the
        // default and saved under "channel_install"; later calls use the saved value. If the
        // result is empty, Walle is read again, and because an empty value is stored, the next
        // call reads Walle anew.
        if (TextUtils.isEmpty(appSetting.getString("channel_install", ""))) {
            channel = WalleChannelReader.getChannel(context, "");
            appSetting.putString2("channel_install", channel);
        } else {
            channel = appSetting.getString("channel_install", "");
        }

        if (TextUtils.isEmpty(channel)) {
            channel = WalleChannelReader.getChannel(context, "");
        }

        return channel;
    }

    public static void openQq(Context context) {
        launchAppMatching(context, "com.tencent.mobileqq");
    }

    /**
     * Lists launcher activities, sorts them by display name and starts only the first one whose
     * package name contains the given text; nothing happens if none matches. NEW_TASK lets a
     * non-activity context start it.
     */
    public static void launchAppMatching(Context context, String appPackageNamePart) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
        Collections.sort(list, new ResolveInfo.DisplayNameComparator(packageManager));
        for (ResolveInfo resolveInfo : list) {
            String pkg = resolveInfo.activityInfo.packageName;
            String cls = resolveInfo.activityInfo.name;
            if (pkg.contains(appPackageNamePart)) {
                ComponentName componentName = new ComponentName(pkg, cls);
                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
        }
    }

    /**
     * make a float number to a string of number with decimals part
     *
     * @param value  the float number which will be converted to a string
     * @param digits how many digits is expect for the decimal part
     * @param trim   whether to trim trailing zeros (and a trailing decimal point)
     * @return formatted string
     */
    public static String formatFloat(float value, int digits, boolean trim) {


        // For digits 2 this builds "%.3f".
        StringBuilder builder = new StringBuilder();
        builder.append("%.");
        builder.append(digits + 1);
        builder.append("f");

        String valueString = String.format(builder.toString(), value);

        // format one extra digit, then cut it off instead of rounding
        valueString = valueString.substring(0, valueString.length() - 1);


        // Trim example: 3.0 with digits 1 gives "3.00", cut to "3.0", then the loop drops "0" and
        // then "." to leave "3". 3.14159 with digits 2 gives "3.142", cut to "3.14", and the loop
        // stops at "4".
        if (trim) {
            for (int i = 0; i < digits + 1; i++) {
                if (valueString.endsWith("0")) {
                    valueString = valueString.substring(0, valueString.length() - 1);
                } else if (valueString.endsWith(".")) {
                    valueString = valueString.substring(0, valueString.length() - 1);
                    break;
                } else {
                    break;
                }
            }
        }

        return valueString;
    }

    public static String getCurrentDate() {
        // Gives eight digits, year then month then day, in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(new Date());
    }

    /**
     * the current time in milliseconds plus a random offset of up to 99 * 64 ms.
     *
     * @return the generated timestamp
     */
    public static long getUniqueTimestamp() {
        // Shifting by 6 multiplies by 64, so the offset grows in 64 ms steps; a draw of 37, for
        // example, adds 2368 ms.
        return System.currentTimeMillis() + (random.nextInt(100) << 6);
    }

    public static float kgToLb(float kg) {
        // For example, 10 kg gives 22.05 lb; lbToKg divides by the same factor.
        return kg * 2.205f;
    }

    public static float lbToKg(float lb) {
        return lb / 2.205f;
    }
}
