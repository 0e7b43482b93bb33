/*
 * Base screen for the app's activities. On creation it sets up the immersive status bar, then
 * registers the activity with the default EventBus, and it unregisters it on destroy. Pause and
 * resume are passed to Analytics. Runtime permission requests go through one HiPermission helper,
 * created on first use, which also receives the results from onRequestPermissionsResult.
 */
package com.solnevik.musicrecognize.core;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.solnevik.musicrecognize.permission.HiPermission;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends AppCompatActivity {


    /**
     * bar immersion configure
     */
    protected ImmersionBar immersionBar;


    private HiPermission permissionHelper;

    /**
     * The helper is created on first use and then kept, so the instance that made a request is the
     * one that gets its result forwarded.
     */
    public void  askPermissions( @NonNull  final String[] permissions,
                                   @Nullable  final String[] settingMessages,
                                   @NonNull  final Runnable grantedCallBack,
                                   @Nullable  final Runnable deniedCallBack) {
        if (permissionHelper == null) {
            permissionHelper = new HiPermission(this);
        }

        permissionHelper.requestPermissions(permissions, settingMessages, grantedCallBack, deniedCallBack);
    }


    public void setStatusBarDarkFont(boolean dark) {

        if (ImmersionBar.isSupportStatusBarDarkFont()) {
            immersionBar.statusBarDarkFont(dark);
        }

        // init() re-applies the bar even when the dark-font change was skipped on a device without
        // support.
        immersionBar.init();

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (isImmersionEnabled()) {
            immersionBar = ImmersionBar.with(this);
            if (ImmersionBar.isSupportStatusBarDarkFont()) {
                immersionBar.statusBarDarkFont(isDarkStatusBarFont());
            } else {
                // Devices that cannot show dark status bar icons get a status bar alpha of 0.3
                // instead of the dark-font setting.
                immersionBar.statusBarAlpha(.3f);
            }
            immersionBar.init();
        }
        super.onCreate(savedInstanceState);
        // A registration error is printed and swallowed, so an activity with no subscriber methods
        // still opens.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hook for subclasses; the default false keeps light status bar icons.
     */
    protected boolean isDarkStatusBarFont() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Analytics.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A screen re-created while a request was open has no helper, and its result is dropped.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.onResume(this);
    }

    public boolean isImmersionEnabled() {
        return true;
    }
}
