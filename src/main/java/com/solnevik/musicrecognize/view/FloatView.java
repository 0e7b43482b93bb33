/*
 * Floating control made of an icon and a content panel (result text, home and collect icons) shown
 * beside it in either a left or a right container. Tapping the icon toggles recognition, spins the
 * icon and calls the listener's onStart or onStop. showResult later fills the panel with title and
 * singer, or with a failure message that clears itself after 2 s. A drag over 5 px is taken from
 * the children and reported as onMove/onRelease positions for the owner to place the window. The
 * collect icon adds or removes the result in DBManager's collection.
 */
package com.solnevik.musicrecognize.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.core.utils.AppContext;
import com.solnevik.musicrecognize.page.MusicResultActivity;
import com.solnevik.musicrecognize.page.db.DBManager;
import com.solnevik.musicrecognize.page.javabean.MusicResult;
import com.solnevik.util.UiUtil;

public class FloatView extends LinearLayout implements View.OnClickListener {

    private TextView resultText;
    private ImageView homeIcon;
    @BindView(R.id.left_container)
    ViewGroup mLeftContainer;
    @BindView(R.id.float_icon)
    ImageView mFloatIcon;
    @BindView(R.id.right_container)
    ViewGroup mRightContainer;
    private ImageView collectIcon;
    /**
     * One panel instance, moved between the two containers by setAlignRight.
     */
    private View contentView;

    private boolean recognizing = false;
    /**
     * When true the panel sits in the left container; the constructor places it there to match
     * this default.
     */
    private boolean alignRight = true;
    private OnRecognizeStatus listener;
    RotateAnimation rotateAnimation;
    /**
     * Pending end of a failure's 2 s message; a tap on the icon drops it.
     */
    private Runnable failureTimeout;


    /**
     * Last result handed to showResult; cleared when a new recognition starts, and used both by
     * the result screen and by the collect toggle.
     */
    MusicResult musicResult;

    public FloatView(Context context) {
        this(context, null);
    }

    public FloatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ButterKnife fills the three bound fields from this inflated layout, so they are null
        // until bind has run.
        LayoutInflater.from(context).inflate(R.layout.float_container, this, true);
        ButterKnife.bind(this, this);
        contentView = LayoutInflater.from(context).inflate(R.layout.float_content,null);
        resultText = contentView.findViewById(R.id.recognize_result);
        mLeftContainer.addView(contentView);
        homeIcon = contentView.findViewById(R.id.home);
        collectIcon = contentView.findViewById(R.id.collect_icon);
        mFloatIcon.setOnClickListener(this);
        resultText.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
    }

    public boolean isRecognizing() {
        return recognizing;
    }

    /**
     * The animation is built once and reused: one turn every 3 s about the centre, linear,
     * repeating until cancel.
     */
    private void setRotating(boolean rotating) {
        if(rotating){
            if(rotateAnimation == null) {
                rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(3000);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
            }
            mFloatIcon.startAnimation(rotateAnimation);
        }else{
            if(rotateAnimation != null){
                rotateAnimation.cancel();
            }
        }
    }

    /**
     * The collect icon is hidden on each refresh, and only a successful showResult shows it again.
     * The width goes back to wrap-content because showResult may have set a fixed width.
     */
    private void refreshState() {
        setRotating(recognizing);
        collectIcon.setVisibility(View.GONE);

        if (recognizing) {
            resultText.setText(getResources().getString(R.string.float_in_recognize));
            if (alignRight) {
                mLeftContainer.setVisibility(View.VISIBLE);
            } else {
                mRightContainer.setVisibility(View.VISIBLE);
            }
            resultText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            resultText.requestLayout();
        } else {
            if (alignRight) {
                hideView(mLeftContainer);
            } else {
                hideView(mRightContainer);
            }
        }
    }



    private void hideView(View view) {
        view.setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home:
                // The launcher intent comes from AppContext.createLauncherIntent.
                getContext().startActivity(AppContext.createLauncherIntent(getContext()));
                break;
            case R.id.recognize_result:
                Intent launcherIntent = AppContext.createLauncherIntent(getContext());

                Intent resultIntent = new Intent(getContext(), MusicResultActivity.class);
                resultIntent.putExtra("result", musicResult);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Launcher and result screens start together as a stack, so the result screen is
                // on top and going back leads to the app's launcher screen.
                getContext().startActivities(new Intent[]{launcherIntent,resultIntent});
                break;
            case R.id.float_icon:
                // Drops a pending failure timeout so it cannot reset the state after this tap.
                resultText.removeCallbacks(failureTimeout);
                // The state flips before the listener is told, so isRecognizing already reflects
                // the new state inside onStart or onStop.
                recognizing = !recognizing;
                refreshState();
                if (listener != null) {
                    if (recognizing) {
                        musicResult = null;
                        listener.onStart();
                    } else {
                        listener.onStop();
                    }
                }
                break;
            case R.id.collect_icon:
                toggleCollect(musicResult);
                break;
        }
    }

    private void toggleCollect(MusicResult result) {
        // The next state comes from the icon's selected flag, which showResult sets from
        // result.isCollect.
        boolean nextStatus = !collectIcon.isSelected();
        if (nextStatus) {
            DBManager.getInstance().addToCollection(result);
        } else {
            DBManager.getInstance().removeFromCollection(result);
        }
        collectIcon.setSelected(nextStatus);
    }

    /**
     * Touch-down point in view coordinates, used only to measure the drag threshold while
     * intercepting.
     */
    private int touchDownX;
    private int touchDownY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int)ev.getX();
        int y = (int)ev.getY();
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // a drag beyond a few pixels is taken over by this view to move the float window
                if(Math.abs(x-touchDownX) >5 || Math.abs(y-touchDownY) >5){
                    // Rewritten as DOWN so onTouchEvent records the touch offset where the drag
                    // begins; returning true sends the rest of the gesture to this view.
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    onTouchEvent(ev);
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
    /**
     * Touch offset inside the view at the start of a drag. A move to raw x 300 with downX 40
     * reports offsetX 260, the left edge the view should take.
     */
    int downX = 0;
    int downY = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Without a listener the event falls through to the default handling.
                if (listener != null) {
                    listener.onMove(x - downX, y - downY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onRelease(x - downX, y - downY);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Both containers are emptied before adding, so contentView never has two parents. The new
     * container takes the old one's visibility. An unchanged value returns early.
     */
    public void setAlignRight(boolean alignRight) {
        if(this.alignRight == alignRight){
            return;
        }
        this.alignRight = alignRight;
        if (this.alignRight) {
            mRightContainer.removeAllViews();
            mLeftContainer.removeAllViews();
            mLeftContainer.addView(this.contentView);
            mLeftContainer.setVisibility(mRightContainer.getVisibility());
            mRightContainer.setVisibility(GONE);
        } else {
            mRightContainer.removeAllViews();
            mLeftContainer.removeAllViews();
            mRightContainer.addView(this.contentView);
            mRightContainer.setVisibility(mLeftContainer.getVisibility());
            mLeftContainer.setVisibility(GONE);
        }
    }

    public void setListener(OnRecognizeStatus listener) {
        this.listener = listener;
    }

    public void showResult(boolean success, MusicResult result) {
        // The result is stored even on failure; success needs a non-null result, since its fields
        // are read.
        musicResult = result;
        if (success) {
            collectIcon.setVisibility(VISIBLE);
            collectIcon.setSelected(result.isCollect);
            resultText.setText(String.format("%s(%s)", result.title, result.singer));
            // Fixed width: screen width minus 250 dp, as converted by UiUtil.
            resultText.getLayoutParams().width = UiUtil.getScreenWidth(getContext()) - UiUtil.dp2px(getContext(), 250);
            resultText.requestLayout();
        } else {
            collectIcon.setVisibility(GONE);
            resultText.setText(getResources().getString(R.string.float_not_recognize));
            // The failure message stays for 2 s, unless the icon is tapped first. Recognition is
            // then marked stopped without calling listener.onStop.
            resultText.postDelayed(failureTimeout = new Runnable() {
                @Override
                public void run() {
                    recognizing = false;
                    refreshState();
                }
            },2 * 1000);
        }
    }


    /**
     * onMove and onRelease get the raw pointer position minus the touch offset; onStart and onStop
     * come from taps on the icon.
     */
    public interface OnRecognizeStatus {
        void onStart();
        void onRelease(int offsetX, int offsetY);
        void onMove(int offsetX, int offsetY);
        void onStop();
    }
}
