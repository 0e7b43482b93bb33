/*
 * Singleton over the "app_setting" preferences file that stores the first-launch flag and a device
 * id. The instance is created on the first getInstance call, which must come after
 * AppContext.init.
 */
package com.solnevik.musicrecognize.core.utils;

public class AppSetting extends SpBase{

    public static void setDevicesId(String devicesId) {
        getInstance().putString2("devices_id",devicesId);
    }

    public static AppSetting getInstance() {
        return AppSettingInstanceHolder.instance;
    }

    public static boolean isFirstLaunch() {
        // Reads true until markNotFirstLaunch has written false.
        return getInstance().getBoolean("is_first", true);
    }

    public static void markNotFirstLaunch() {
        getInstance().putBoolean2("is_first", false);
    }

    private AppSetting() {
        super("app_setting");
    }

    private static class AppSettingInstanceHolder {
        private static AppSetting instance = new AppSetting();
    }

    public static String getDevicesId() {
        // Gives "" when no device id was ever stored.
        return getInstance().getString("devices_id","");
    }
}
