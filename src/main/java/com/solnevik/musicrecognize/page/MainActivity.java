/*
 * Drives the app's main recognition screen: it gets the needed runtime permissions, starts
 * recognition, shows the recognised song, and offers the floating overlay service. Start taps call
 * setRecognizing, which subscribes the activity to RecognizeClient and starts a looping hint timer
 * on uiHandler. When a result arrives, onResult stops that loop and parses the result off the UI
 * thread. It then fills the result page, stores the song in history and loads its cover and
 * collection state. currentResult holds the song on screen, and the title, singer, play and
 * collect clicks and collection events all read it.
 */
package com.solnevik.musicrecognize.page;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.acrcloud.rec.sdk.IACRCloudListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.core.Analytics;
import com.solnevik.musicrecognize.core.BaseActivity;
import com.solnevik.musicrecognize.core.utils.ClipboardUtil;
import com.solnevik.musicrecognize.page.db.DBManager;
import com.solnevik.musicrecognize.page.dialog.MediaPlayerSelectDialog;
import com.solnevik.musicrecognize.page.dialog.OpenFloatPermissionDialog;
import com.solnevik.musicrecognize.page.event.CollectChangeEvent;
import com.solnevik.musicrecognize.page.floatPage.FloatingService;
import com.solnevik.musicrecognize.page.javabean.MusicResult;
import com.solnevik.musicrecognize.view.MainRecognizeButton;
import com.solnevik.util.AppUtil;
import com.solnevik.util.ToastMaster;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives recognition callbacks as IACRCloudListener and overlay commands as
 * FloatingService.ControlInterface; views are bound in onCreate by ButterKnife.bind.
 */
public class MainActivity extends BaseActivity implements IACRCloudListener,FloatingService.ControlInterface {

    private static final String TAG = "MainActivity";
    @BindView(R.id.start_recognize)
    MainRecognizeButton mStartRecognize;
    @BindView(R.id.history)
    ImageView mHistory;
    @BindView(R.id.setting)
    ImageView mSetting;
    @BindView(R.id.status)
    TextView mStatus;
    @BindView(R.id.open_float)
    ImageView mOpenFloat;
    @BindView(R.id.recognize_page)
    FrameLayout mRecognizePage;
    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.music_title)
    TextView mMusicTitle;
    @BindView(R.id.music_singer)
    TextView mMusicSinger;
    @BindView(R.id.play)
    ImageView mPlay;
    @BindView(R.id.recognize_result_page)
    ViewGroup mRecognizeResultPage;
    @BindView(R.id.collect_text)
    TextView mCollectText;
    @BindView(R.id.bull_bg)
    ImageView mBlurry;

    /**
     * Storage and microphone permissions the recognizer needs; every one must be granted before
     * the floating window is shown.
     */
    String[] recognizePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    String[] overlayPermissions = {Manifest.permission.SYSTEM_ALERT_WINDOW};
    /**
     * Song now on the result page; it is null after a failed lookup and replaced on every
     * successful one.
     */
    private MusicResult currentResult;
    private MyServiceConn serviceConnection;

    /**
     * Central start/stop switch for recognition, and it hides any previous result in both
     * directions. Stopping removes both message kinds because the hint loop reschedules itself
     * forever. Leaving either one queued would keep overwriting the idle status text every 3
     * seconds.
     */
    private void setRecognizing(boolean recognizing) {
        mRecognizeResultPage.setVisibility(View.GONE);
        this.recognizing = recognizing;
        if (!recognizing) {
            RecognizeClient.getInstance().removeListener(this);
            mStartRecognize.setStart(false);
            mStatus.setText(getString(R.string.main_click_to_start));
            uiHandler.removeMessages(1);
            uiHandler.removeMessages(2);
        } else {
            RecognizeClient.getInstance().addListener(this);
            mStartRecognize.setStart(true);
            uiHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    /**
     * The view's selected flag is the collection state that toggleCollect reads back. 0xffda0f47
     * is an opaque red for collected; 0xff999999 is opaque grey for not collected.
     */
    static void updateCollectState(TextView collectText, boolean selected) {
        collectText.setText(selected ? R.string.collected : R.string.collect_no);
        collectText.setTextColor(selected ? 0xffda0f47 : 0xff999999);
        collectText.setSelected(selected);
    }

    /**
     * Settings.canDrawOverlays exists only from API 23, hence the annotation and the SDK checks at
     * each call site. Without overlay permission it shows the open_float icon and can open the
     * explainer dialog. With the permission it hides the icon and starts FloatingService.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showFloatingWindow(boolean needOpenDialog) {
        if (!Settings.canDrawOverlays(this)) {
            mOpenFloat.setVisibility(View.VISIBLE);
            if (needOpenDialog) {
                openFloatPermissionDialog();
            }
        } else {
            mOpenFloat.setVisibility(View.GONE);
            serviceConnection = new MyServiceConn();
            Intent intent = new Intent(MainActivity.this, FloatingService.class);
            startService(intent);
        }
    }

    private void openFloatPermissionDialog() {
        Analytics.reportEvent("Xuanfuqiu.off.CK", null);
        new OpenFloatPermissionDialog(MainActivity.this).show();
    }

    // Alternates the two hint texts every 3 seconds while recognizing
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    mStatus.setText(getString(R.string.main_toast1));
                    uiHandler.sendEmptyMessageDelayed(2, 3000);
                    break;
                case 2:
                    mStatus.setText(getString(R.string.main_toast2));
                    uiHandler.sendEmptyMessageDelayed(1, 3000);
                    break;
            }
            return true;
        }
    });

    /**
     * Used on pre-M devices and when the start button is tapped before the client is ready. The
     * first callback initialises RecognizeClient; the second does nothing.
     */
    private void requestRecognizePermissions() {
        askPermissions(recognizePermissions,
                overlayPermissions,
                new Runnable() {
                    @Override
                    public void run() {
                        RecognizeClient.getInstance().init();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
    }

    /**
     * Collection may change on another screen; the label is updated only when the event's result
     * equals the song shown here, so events for other songs are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectChangeEvent(CollectChangeEvent event) {
        if (currentResult != null && event != null && currentResult.equals(event.result)) {
            if (event.collect) {
                updateCollectState(mCollectText, true);
            } else {
                updateCollectState(mCollectText, false);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ButterKnife.bind(this);

        // Before API 23 permissions are granted at install and no overlay check is possible, so
        // the open_float icon is hidden and only the recognize permissions are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionsThenShowFloat(true, true);
        } else {
            requestRecognizePermissions();
            mOpenFloat.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Recognition is stopped whenever the activity leaves the foreground, which also cancels the
     * hint loop and drops the listener.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (RecognizeClient.getInstance().isRecognizing()) {
            setRecognizing(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing (false, false) re-checks quietly: a permission granted while the activity was
        // paused hides the open_float icon and starts the service, without prompting again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionsThenShowFloat(false, false);
        }
    }

    @OnClick({R.id.start_recognize, R.id.history, R.id.setting, R.id.open_float, R.id.music_title, R.id.music_singer, R.id.play, R.id.collect_text, R.id.button_re_recognize})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.start_recognize:
                // Until the client reports ready, a tap requests permissions instead. Once it is
                // ready, each tap flips recognizing between start and stop.
                if (RecognizeClient.getInstance().ready) {
                    setRecognizing(!recognizing);
                } else {
                    requestRecognizePermissions();
                }
                break;
            case R.id.history:
                startActivity(new Intent(MainActivity.this, HistoryPageActivity.class));
                break;
            case R.id.setting:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
            case R.id.open_float:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissionsThenShowFloat(true, true);
                }
                break;
            case R.id.music_title:
                // The toast appears only when copyToClipboard reports success.
                if (ClipboardUtil.copyToClipboard(this, currentResult.title)) {
                    ToastMaster.showToast(this, getResources().getString(R.string.copy_title));
                }
                break;
            case R.id.music_singer:
                if (ClipboardUtil.copyToClipboard(this, currentResult.singer)) {
                    ToastMaster.showToast(this, getResources().getString(R.string.copy_singer));
                }
                break;
            case R.id.play:
                playMusic(this,currentResult);
                break;
            case R.id.collect_text:
                Analytics.reportEvent("Success.collection.CK", null);
                toggleCollect(mCollectText, currentResult);
                break;
            case R.id.button_re_recognize:
                Analytics.reportEvent("Success.again.CK", null);
                // Always starts a new recognition, hiding the current result page.
                setRecognizing(true);
                break;
        }
    }

    /**
     * With a recognize permission missing and needRequestPermission false, nothing happens. With
     * all permissions granted, the floating window step runs at once.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkPermissionsThenShowFloat(boolean needRequestPermission, boolean needOpenFloatingDialog) {
        if (hasMissingPermission(this, recognizePermissions)) {
            if (needRequestPermission) {
                askPermissions(recognizePermissions,
                        null,
                        new Runnable() {
                            @Override
                            public void run() {
                                showFloatingWindow(needOpenFloatingDialog);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
            }
        } else {
            showFloatingWindow(needOpenFloatingDialog);
        }
    }

    /**
     * Returns true at the first denied permission; an empty array yields false.
     */
    public static boolean hasMissingPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (isPermissionMissing(context, permission)) return true;
        }
        return false;
    }

    private static boolean isPermissionMissing(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
    /**
     * With no deezerId, spotifyId or youtubeId, it falls back to a Google web search for the
     * title; Uri.encode turns "Hey Jude" into "Hey%20Jude". If any one id is set, it shows the
     * player selection dialog instead.
     */
    public static void playMusic(Context ctx, MusicResult result){
        if (TextUtils.isEmpty(result.deezerId) && TextUtils.isEmpty(result.spotifyId) && TextUtils.isEmpty(result.youtubeId)) {
            AppUtil.openUrl(ctx, String.format("https://www.google.com/search?q=%s", Uri.encode(result.title)));
        } else {
            new MediaPlayerSelectDialog(ctx).setMusicResult(result).show();
        }
    }
    /**
     * The new state is the opposite of the label's selected flag, so the database write and the
     * label always move together.
     */
    static void toggleCollect(TextView collectText, MusicResult result) {
        boolean select = !collectText.isSelected();
        if (select) {
            DBManager.getInstance().addToCollection(result);
        } else {
            DBManager.getInstance().removeFromCollection(result);
        }
        updateCollectState(collectText, select);
    }

    /**
     * Runs on every recognition callback, successful or not.
     */
    @Override
    public void onResult(String result) {
        // 返回结果不再响应动作
        setRecognizing(false);
        // fixResult yields a Task; the continuation runs on Task.UI_THREAD_EXECUTOR because it
        // touches views.
        MusicResult.fixResult(result).continueWith(new Continuation<MusicResult, Object>() {
            @Override
            public Object then(Task<MusicResult> task) throws Exception {
                // A null task or a null parsed result both become the "no result" state.
                if (task == null || task.getResult() == null) {
                    currentResult = null;
                } else {
                    currentResult = task.getResult();
                }
                if (currentResult == null) {
                    mStatus.setText(getString(R.string.main_no_result));
                    mStartRecognize.setShowFail(true);
                } else {
                    Analytics.reportEvent("Success.IM",null);
                    mStartRecognize.setShowFail(false);
                    DBManager.getInstance().addToHistory(currentResult);

                    mRecognizeResultPage.setVisibility(View.VISIBLE);
                    mMusicTitle.setText(currentResult.title);
                    mMusicSinger.setText(currentResult.singer);

                    // The override uses mImage's current laid-out size so the bitmap is decoded at
                    // display size; placeholder and error both fall back to pic_bg.
                    Glide.with(MainActivity.this)
                            .applyDefaultRequestOptions(new RequestOptions()
                                    .placeholder(R.drawable.pic_bg)
                                    .error(R.drawable.pic_bg)
                                    .override(mImage.getWidth(), mImage.getHeight()))
                            .asBitmap()
                            .load(currentResult.image)
                            .into(new CustomViewTarget<ImageView, Bitmap>(mImage) {
                                @Override
                                protected void onResourceCleared(@Nullable Drawable drawable) {
                                    Log.d(TAG, "onResourceCleared: ");
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable drawable) {
                                    // On failure the error drawable is shown and the blurred
                                    // background is built from the pic_bg resource instead of the
                                    // cover.
                                    mImage.setImageDrawable(drawable);
                                    Blurry.with(MainActivity.this).radius(10).async().animate(500).sampling(8).from(BitmapFactory.decodeResource(getResources(), R.drawable.pic_bg)).into(mBlurry);
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                    mImage.setImageBitmap(bitmap);
                                    // Blurs the cover bitmap asynchronously into the background
                                    // view: radius 10, one-eighth sampling, 500 ms fade-in.
                                    Blurry.with(MainActivity.this).radius(10).async().animate(500).sampling(8).from(bitmap).into(mBlurry);
                                }
                            });
                    loadCollectState(mCollectText, currentResult);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Resets the label to not-collected first, so the previous song's state is not shown while the
     * database query runs. It switches to collected only if the query returns true.
     */
    static void loadCollectState(final TextView collectText, MusicResult result) {
        updateCollectState(collectText, false);
        DBManager.getInstance().isCollected(result).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                if (task != null && task.getResult()) {
                    updateCollectState(collectText, true);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Mirrors the started state for the start button; written only by setRecognizing.
     */
    private boolean recognizing = false;

    @Override
    public void onVolumeChanged(double volume) {
    }

    @Override
    public void onControlCommand(String command, Bundle data) {
    }
    /**
     * Service connection that hands this activity to the service's ControlBinder, so commands from
     * the service reach onControlCommand.
     */
    class MyServiceConn implements ServiceConnection {

        public FloatingService.ControlBinder binder;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 类型转换
            binder = (FloatingService.ControlBinder) service;
            // listener 赋值给 ControlBinder里面
            binder.setListener(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
