/*
 * Decides at startup whether to show the one-time guide screen or forward to MainActivity. On
 * first launch it records the launch as seen and shows the guide. The guide's two buttons lead to
 * the main screen, or to the main screen with help on top. On later launches it shows no layout
 * and forwards after a one-second delay posted to a Handler, which onDestroy clears.
 */
package com.solnevik.musicrecognize.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.core.BaseActivity;
import com.solnevik.musicrecognize.core.utils.AppSetting;

public class GuideActivity extends BaseActivity {


    @BindView(R.id.gump)
    TextView gump;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.jump_to_help)
    TextView jumpToHelp;

    private final Handler handler = new Handler();

    private void navigateToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppSetting.isFirstLaunch()) {
            // The flag is cleared before the guide is shown, so the guide appears only once even
            // if the user leaves without tapping a button.
            AppSetting.markNotFirstLaunch();
            setContentView(R.layout.activity_guide);
            ButterKnife.bind(this);
        } else {
            // delay jump to main
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToMain();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // A screen left or re-created during the delay does not forward.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick({R.id.gump, R.id.jump_to_help})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.gump:
                navigateToMain();
                break;
            case R.id.jump_to_help:
                // Both intents start together as a stack, with HelpActivity on top and
                // MainActivity beneath it, so leaving help lands on the main screen.
                startActivities(new Intent[]{new Intent(this, MainActivity.class), new Intent(this, HelpActivity.class)});
                finish();
                break;
            default:
                break;
        }
    }


}
