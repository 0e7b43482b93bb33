/*
 * Binds MainActivity's layout views to its fields and routes their taps to onViewClicked. The
 * constructor looks up each view by id, checks its type, stores it in the target field and
 * attaches a click forwarder. Every clickable view is also kept in a local field. unbind clears
 * the target's fields and detaches those listeners, and it may run only once per binding.
 */
package com.solnevik.musicrecognize.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.view.MainRecognizeButton;

/**
 * Holds the activity and the clickable views until unbind so their listeners can be removed.
 */
public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * One field per view with a click listener, read again only by unbind.
     */
    private View viewStartRecognize;
    private View viewHistory;
    private View viewSetting;
    private View viewOpenFloat;
    private View viewMusicTitle;
    private View viewMusicSinger;
    private View viewPlay;
    private View viewCollectText;
    private View viewReRecognize;

    /**
     * Searches the whole window by using the decor view as the lookup root.
     */
    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each required view must exist with the expected type, or findRequiredView or castView throws
     * with the quoted field/method description in the message. The DebouncingOnClickListener
     * forwarders collapse rapid repeat taps into one onViewClicked call.
     */
    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.start_recognize, "field 'mStartRecognize' and method 'onViewClicked'");
        target.mStartRecognize = Utils.castView(view, R.id.start_recognize, "field 'mStartRecognize'", MainRecognizeButton.class);
        viewStartRecognize = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.history, "field 'mHistory' and method 'onViewClicked'");
        target.mHistory = Utils.castView(view, R.id.history, "field 'mHistory'", ImageView.class);
        viewHistory = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.setting, "field 'mSetting' and method 'onViewClicked'");
        target.mSetting = Utils.castView(view, R.id.setting, "field 'mSetting'", ImageView.class);
        viewSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Views without click handlers are looked up and cast in one step and are not kept for
        // unbind.
        target.mStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", TextView.class);
        view = Utils.findRequiredView(source, R.id.open_float, "field 'mOpenFloat' and method 'onViewClicked'");
        target.mOpenFloat = Utils.castView(view, R.id.open_float, "field 'mOpenFloat'", ImageView.class);
        viewOpenFloat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mRecognizePage = Utils.findRequiredViewAsType(source, R.id.recognize_page, "field 'mRecognizePage'", FrameLayout.class);
        target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.music_title, "field 'mMusicTitle' and method 'onViewClicked'");
        target.mMusicTitle = Utils.castView(view, R.id.music_title, "field 'mMusicTitle'", TextView.class);
        viewMusicTitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.music_singer, "field 'mMusicSinger' and method 'onViewClicked'");
        target.mMusicSinger = Utils.castView(view, R.id.music_singer, "field 'mMusicSinger'", TextView.class);
        viewMusicSinger = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.play, "field 'mPlay' and method 'onViewClicked'");
        target.mPlay = Utils.castView(view, R.id.play, "field 'mPlay'", ImageView.class);
        viewPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mRecognizeResultPage = Utils.findRequiredViewAsType(source, R.id.recognize_result_page, "field 'mRecognizeResultPage'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.collect_text, "field 'mCollectText' and method 'onViewClicked'");
        target.mCollectText = Utils.castView(view, R.id.collect_text, "field 'mCollectText'", TextView.class);
        viewCollectText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mBlurry = Utils.findRequiredViewAsType(source, R.id.bull_bg, "field 'mBlurry'", ImageView.class);
        // The re-recognize button gets a click forwarder but no activity field.
        view = Utils.findRequiredView(source, R.id.button_re_recognize, "method 'onViewClicked'");
        viewReRecognize = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Subclasses overriding unbind must call this one.
     */
    @CallSuper
    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A null target means unbind already ran, so a second call fails here before touching any
        // view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStartRecognize = null;
        target.mHistory = null;
        target.mSetting = null;
        target.mStatus = null;
        target.mOpenFloat = null;
        target.mRecognizePage = null;
        target.mImage = null;
        target.mMusicTitle = null;
        target.mMusicSinger = null;
        target.mPlay = null;
        target.mRecognizeResultPage = null;
        target.mCollectText = null;
        target.mBlurry = null;

        // Each kept view loses its listener so the forwarder stops pointing at the activity.
        viewStartRecognize.setOnClickListener(null);
        viewStartRecognize = null;
        viewHistory.setOnClickListener(null);
        viewHistory = null;
        viewSetting.setOnClickListener(null);
        viewSetting = null;
        viewOpenFloat.setOnClickListener(null);
        viewOpenFloat = null;
        viewMusicTitle.setOnClickListener(null);
        viewMusicTitle = null;
        viewMusicSinger.setOnClickListener(null);
        viewMusicSinger = null;
        viewPlay.setOnClickListener(null);
        viewPlay = null;
        viewCollectText.setOnClickListener(null);
        viewCollectText = null;
        viewReRecognize.setOnClickListener(null);
        viewReRecognize = null;
    }
}
