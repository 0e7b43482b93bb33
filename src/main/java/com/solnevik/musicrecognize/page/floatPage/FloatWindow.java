/*
 * Drives a draggable floating button that starts song recognition and shows the result.
 * Construction inflates the layout through configure, and a posted task then fits the movement
 * bounds to the measured view and docks it on the right. FloatView reports drag, release and
 * recording start and stop: drags move the window, releases animate it to the nearer side edge,
 * and start and stop attach and detach this object as a listener on the shared RecognizeClient. A
 * recognition result is parsed in the background, written to history, checked against collections,
 * and handed back to the FloatView on the UI thread.
 */
package com.solnevik.musicrecognize.page.floatPage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.acrcloud.rec.sdk.IACRCloudListener;
import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.page.RecognizeClient;
import com.solnevik.musicrecognize.page.db.DBManager;
import com.solnevik.musicrecognize.page.javabean.MusicResult;
import com.solnevik.musicrecognize.view.EaseInOutCubicInterpolator;
import com.solnevik.musicrecognize.view.FloatView;
import com.solnevik.util.UiUtil;

public class FloatWindow extends BaseFloatWindow implements View.OnClickListener, View.OnLongClickListener, FloatView.OnRecognizeStatus, IACRCloudListener {
    private FloatingService.ControlBinder controlBinder;
    private ValueAnimator positionAnimator;
    private FloatView floatView;
    /**
     * Cleared in onStart, so the warning shows at most once per recognition run.
     */
    private boolean volumeWarned = false;//剩余音量弹窗，只提醒一次

    public FloatWindow(Context context) {
        super(context);
    }

    @Override
    public void configure(WindowManager.LayoutParams params) {
        inflateLayout(R.layout.float_recognize);
        initView();
    }

    public void setControlBinder(FloatingService.ControlBinder binder)
    {
        controlBinder = binder;
    }

    /**
     * Keeps x inside windowBounds: with left 0 and right 900, -20 becomes 0 and 1200 becomes 900.
     */
    private int clampX(int x) {
        if (x < windowBounds.left) {
            x = windowBounds.left;
        }
        if (x > windowBounds.right) {
            x = windowBounds.right;
        }
        return x;
    }

    private int clampY(int y) {
        if (y < windowBounds.top) {
            y = windowBounds.top;
        }
        if (y > windowBounds.bottom) {
            y = windowBounds.bottom;
        }
        return y;
    }

    private void initView() {
        floatView = (FloatView) findView(R.id.float_view);
        floatView.setListener(this);
        // Width and height are zero until layout has run, so the bound trim waits for a posted
        // message; after it, right and bottom are the last positions that keep the whole view
        // inside the bounds.
        floatView.post(new Runnable() {
            @Override
            public void run() {
                windowBounds.right -= floatView.getWidth();
                windowBounds.bottom -= floatView.getHeight();
                WindowManager.LayoutParams layoutParams = getLayoutParams();
                layoutParams.x = windowBounds.right;
                floatView.setAlignRight(true);
                updateLayout();
            }
        });
    }


    @Override
    public void onRelease() {
        super.onRelease();
    }

    /**
     * Lazily initialises the shared client and registers this window, so onResult and
     * onVolumeChanged start arriving.
     */
    @Override
    public void onStart() {
        volumeWarned = false;
        if (!RecognizeClient.getInstance().ready) {
            RecognizeClient.getInstance().init();
        }
        RecognizeClient.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        RecognizeClient.getInstance().removeListener(this);
    }

    @Override
    public void onMove(int xWithRaw, int yWithRaw) {
        WindowManager.LayoutParams params = getLayoutParams();
        params.y = clampY(yWithRaw);
        // While recording, only vertical dragging is allowed, so the window stays on its side.
        if (!floatView.isRecognizing()) {
            params.x = clampX(xWithRaw);
        }
        updateLayout();
    }

    @Override
    public void onRelease(int xWithRaw, int yWithRaw) {
        if (floatView.isRecognizing()) {//录音时不贴任何边
            return;
        }
        int newX;
        int screenWidth = UiUtil.getScreenWidth(getContext());
        // Snaps to the nearer side: on a 1080 px wide screen a release at x=400 goes to the left
        // bound, and one at x=700 goes to the right bound.
        if (xWithRaw < screenWidth / 2) {//往左移动
            newX = windowBounds.left;
            floatView.setAlignRight(false);
        } else {//往右移动
            newX = windowBounds.right;
            floatView.setAlignRight(true);
        }
        if (positionAnimator == null) {
            positionAnimator = new ValueAnimator();
            positionAnimator.setInterpolator(new EaseInOutCubicInterpolator());
            positionAnimator.setDuration(200);
        }
        // The animator is reused, so a slide still running is cancelled and its listener replaced;
        // otherwise the old listener would keep writing its own y.
        if (positionAnimator.isStarted()) {
            positionAnimator.cancel();
        }

        positionAnimator.setIntValues(xWithRaw, newX);
        // Y is fixed once here, so the slide is purely horizontal.
        final int clampedY = clampY(yWithRaw);
        positionAnimator.removeAllUpdateListeners();
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                WindowManager.LayoutParams layoutParams = getLayoutParams();
                layoutParams.x = animatedValue;
                layoutParams.y = clampedY;
                updateLayout();
            }
        });
        positionAnimator.start();
    }

    public void handleIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /************************************    录音回调   ****************************************************/
    @Override
    public void onResult(String result) {
        // Unregisters at once, so no further callbacks come in until the next onStart.
        RecognizeClient.getInstance().removeListener(this);
        // Parsing and the image lookup run in the background; showResult is called on the UI
        // thread, with null when nothing was recognised.
        MusicResult.fixResult(result).continueWith(new Continuation<MusicResult, Object>() {
            @Override
            public Object then(Task<MusicResult> task) throws Exception {
                MusicResult musicResult = null;
                if (task != null &&
                        task.getResult() != null) {
                    musicResult = task.getResult();
                }
                showResult(musicResult);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void showResult(final MusicResult result) {
        if (result == null) {
            floatView.showResult(false, null);
        } else {
            //将结果放入历史记录
            DBManager.getInstance().addToHistory(result);//新增历史记录
            // The collection lookup is asynchronous, and the FloatView is only updated once it
            // answers, so the result it shows already has isCollect set.
            DBManager.getInstance().isCollected(result).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) throws Exception {
                    if (task != null) {
                        if (task.getResult()) {
                            result.isCollect = true;
                        }
                    }
                    floatView.showResult(true, result);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void onVolumeChanged(double volume) {
        if (volume < 0.7f && !volumeWarned) {
            volumeWarned = true;
            makeVolumeToast(getContext(), 1000).show();
        }
    }

    /**
     * Builds a toast whose whole view is centred text with 45 dp padding on the left and right, 14
     * dp on top and 13 dp at the bottom, over the toast background; the caller must call show.
     */
    public static Toast makeVolumeToast(Context context, int duration) {
        Toast toast = new Toast(context);
        TextView textView = new TextView(context);
        textView.setText(context.getResources().getString(R.string.volume_toast));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(UiUtil.dp2px(context, 45), UiUtil.dp2px(context, 14),
                UiUtil.dp2px(context, 45), UiUtil.dp2px(context, 13));
        textView.setBackgroundResource(R.drawable.toast_bg);
        toast.setView(textView);
        toast.setDuration(duration);
        return toast;
    }

}
