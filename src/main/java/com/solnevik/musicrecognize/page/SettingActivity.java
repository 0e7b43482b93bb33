/*
 * Settings screen whose buttons close it or open the help screen on top of it, so back from help
 * returns here.
 */
package com.solnevik.musicrecognize.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.core.BaseActivity;

/**
 * Settings screen: a close button and the way to the help screen.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.finish).setOnClickListener(this);
        findViewById(R.id.setting_help).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id; any other id is ignored.
        switch (view.getId()) {
            case R.id.finish:
                finish();
                break;
            case R.id.setting_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            default:
                break;
        }
    }
}
