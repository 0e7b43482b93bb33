/*
 * Screen for one song, filled from a MusicResult carried in the intent. showResult binds title,
 * singer, cover and collect label, and runs from onCreate and again from onNewIntent, so the same
 * instance can switch songs. The field result always holds the song on screen, and the play and
 * collect buttons pass it to static helpers on MainActivity. Those helpers are shared with the
 * main screen, so both screens show and change the collect state the same way.
 */
package com.solnevik.musicrecognize.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.core.BaseActivity;
import com.solnevik.musicrecognize.page.javabean.MusicResult;

/**
 * Shows one recognized song, given as the Serializable extra "result": title, singer, cover, play
 * and collect, as the main screen's result page does. Started SINGLE_TOP, a new intent shows its
 * song in place.
 */
public class MusicResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced on every showResult call; onClick reads it, so play and collect always act on the
     * song currently shown.
     */
    private MusicResult result;
    private ImageView mImage;
    private TextView mMusicTitle;
    private TextView mMusicSinger;
    private TextView mCollectText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_result);
        mImage = findViewById(R.id.image);
        mMusicTitle = findViewById(R.id.music_title);
        mMusicSinger = findViewById(R.id.music_singer);
        mCollectText = findViewById(R.id.collect_text);
        findViewById(R.id.finish).setOnClickListener(this);
        findViewById(R.id.play).setOnClickListener(this);
        mCollectText.setOnClickListener(this);
        // Views must be bound before this call, because showResult writes into them.
        showResult(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the song now shown, so later reads of the activity's intent
        // see the newest one.
        setIntent(intent);
        showResult(intent);
    }

    /**
     * The "result" extra must be present: without it result is null and the next line throws.
     */
    private void showResult(Intent intent) {
        result = (MusicResult) intent.getSerializableExtra("result");
        mMusicTitle.setText(result.title);
        mMusicSinger.setText(result.singer);
        // The placeholder fills the cover while the bitmap loads, so a switch of song does not
        // keep showing the previous cover.
        Glide.with(this).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.pic_bg))
                .asBitmap()
                .load(result.image)
                .into(mImage);
        // The collect label is read from shared state, not from the intent, so it matches what the
        // main screen would show for this song.
        MainActivity.loadCollectState(mCollectText, result);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish:
                finish();
                break;
            case R.id.play:
                // Receives this activity as context together with the song shown, so any chooser
                // it opens belongs to this screen.
                MainActivity.playMusic(this, result);
                break;
            case R.id.collect_text:
                MainActivity.toggleCollect(mCollectText, result);
                break;
            default:
                break;
        }
    }
}
