/*
 * Shows the help layout and closes itself when the finish image is tapped, returning to the screen
 * below it in the task, such as MainActivity when help was opened from the guide.
 */
package com.solnevik.musicrecognize.page;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.core.BaseActivity;

public class HelpActivity extends BaseActivity {


    @BindView(R.id.finish)
    ImageView finish;
    @BindView(R.id.title)
    TextView title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Binding must follow setContentView, since the views are looked up in the window just
        // set.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.finish)
    public void onViewClicked() {
        finish();
    }
}
