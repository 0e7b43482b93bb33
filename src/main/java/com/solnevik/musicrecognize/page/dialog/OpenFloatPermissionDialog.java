/*
 * Bottom sheet asking the user to allow drawing over other apps. Its single button logs an
 * analytics event. On Android 6.0 and later it then opens the system overlay-permission screen for
 * this app. In every case it closes with the 300 ms slide-out. Below 6.0 no screen opens, since
 * that settings action only exists from that release on.
 */
package com.solnevik.musicrecognize.page.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.core.Analytics;

public class OpenFloatPermissionDialog  extends PickerBaseDialog{

    public OpenFloatPermissionDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void configureAnimator(AnimatorSet animatorSet) {
        animatorSet.setDuration(300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.float_permission);
        findViewById(R.id.open_float_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.reportEvent("Xuanfuqiu.kaiqi.CK",null);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The package: uri opens the settings screen on this app's own entry.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                    getContext().startActivity(intent);
                }
                dismiss();
            }
        });
    }
}
