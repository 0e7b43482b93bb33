/*
 * Draws a fixed-size round recognize button and animates it while recognition runs. When idle,
 * onDraw paints a shadow drawable and three faint concentric circles under the centre icon. While
 * recognizing, four ring images shrink from the outer to the inner radius and fade in, spaced
 * apart in time. setStart flips the recognizing flag, resets the icon and starts or cancels the
 * shared AnimatorSet, whose update listeners write the ring radius and alpha fields that onDraw
 * reads. The listeners don't invalidate, so onDraw invalidates itself on each frame while
 * recognizing to keep picking up new values; setShowFail only swaps the centre icon.
 */
package com.solnevik.musicrecognize.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

import androidx.annotation.Nullable;

import com.solnevik.musicrecognize.R;
import com.solnevik.util.UiUtil;

/**
 * 识别按钮
 */

public class MainRecognizeButton extends View {

    /**
     * Stroke paint for the idle circles: 1px wide and white, with the alpha set per circle in
     * onDraw.
     */
    private Paint paint;
    /**
     * Half the measured side, set in onMeasure; it is also the start radius of every ring
     * animation.
     */
    private int outerRadius;
    /**
     * Half the centre icon's side and the end radius of every ring animation.
     */
    private int innerRadius;
    private boolean recognizing;
    /**
     * Always normalIcon or failIcon; onDraw paints it last, on top of the rings or circles.
     */
    private Drawable currentIcon;
    private Drawable normalIcon;
    private Drawable failIcon;
    private Rect iconBounds;
    /**
     * Radius of the outermost idle circle; each circle inside it is ringGap smaller.
     */
    private int circleRadius;
    private int ringGap;
    private Drawable shadowDrawable;
    /**
     * Built on the first start and then reused by later starts and cancels.
     */
    private AnimatorSet animatorSet;
    private Drawable ringDrawable;

    /**
     * Written by the animator update listeners; -1 means that animator has not produced a value
     * yet.
     */
    private int ring1Radius = -1;
    private int ring2Radius = -1;
    private int ring3Radius = -1;
    private int ring4Radius = -1;
    private int ring1Alpha = -1;
    private int ring2Alpha = -1;
    private int ring3Alpha = -1;
    private int ring4Alpha = -1;

    public MainRecognizeButton(Context context) {
        super(context);
        init(context);
    }

    public MainRecognizeButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainRecognizeButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        currentIcon = normalIcon = getResources().getDrawable(R.drawable.icon_shibie);
        failIcon = getResources().getDrawable(R.drawable.icon_chongxinshibie);
        shadowDrawable = getResources().getDrawable(R.drawable.main_btn_bg_shadow);

        // At a density of 1 these give a 32px gap, a 56px icon radius and idle circles at 154, 122
        // and 90px.
        ringGap = UiUtil.dp2px(context, 32);

        innerRadius = UiUtil.dp2px(context, 56);
        circleRadius = UiUtil.dp2px(getContext(), 154);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);

        ringDrawable = getResources().getDrawable(R.drawable.main_circle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed at 430dp square, and the measure specs from the parent are ignored.
        outerRadius = UiUtil.dp2px(getContext(), 215);
        setMeasuredDimension(outerRadius * 2, outerRadius * 2);
        if (iconBounds == null) iconBounds = new Rect();
        // A 112dp square centred in the view, for example (159, 159, 271, 271) at a density of 1.
        iconBounds.set(outerRadius - innerRadius, outerRadius - innerRadius, outerRadius + innerRadius, outerRadius + innerRadius);
        normalIcon.setBounds(iconBounds);
        failIcon.setBounds(iconBounds);

        // The shadow is centred, and its intrinsic width sets its size on both axes.
        int padding = shadowDrawable.getIntrinsicWidth();
        shadowDrawable.setBounds(outerRadius - padding / 2, outerRadius - padding / 2, outerRadius + padding / 2, outerRadius + padding / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (recognizing) {
            // ring1Radius stays -1 until animator1 first updates, so no rings are drawn before
            // then.
            if (ring1Radius > 0) {
                ringDrawable.setBounds(getWidth() / 2 - ring1Radius, getHeight() / 2 - ring1Radius, getWidth() / 2 + ring1Radius, getHeight() / 2 + ring1Radius);
                ringDrawable.setAlpha(ring1Alpha);
                ringDrawable.draw(canvas);

                ringDrawable.setBounds(getWidth() / 2 - ring2Radius, getHeight() / 2 - ring2Radius, getWidth() / 2 + ring2Radius, getHeight() / 2 + ring2Radius);
                ringDrawable.setAlpha(ring2Alpha);
                ringDrawable.draw(canvas);

                ringDrawable.setBounds(getWidth() / 2 - ring3Radius, getHeight() / 2 - ring3Radius, getWidth() / 2 + ring3Radius, getHeight() / 2 + ring3Radius);
                ringDrawable.setAlpha(ring3Alpha);
                ringDrawable.draw(canvas);

                ringDrawable.setBounds(getWidth() / 2 - ring4Radius, getHeight() / 2 - ring4Radius, getWidth() / 2 + ring4Radius, getHeight() / 2 + ring4Radius);
                ringDrawable.setAlpha(ring4Alpha);
                ringDrawable.draw(canvas);
            }
            // Asks for the next frame so that ring fields changed by the animators get redrawn;
            // this repeats for as long as recognizing is true.
            invalidate();
        } else {
            shadowDrawable.draw(canvas);
            //画三个圆环和阴影
            paint.setAlpha(8);
            // Alphas of 8, 15 and 30 out of 255 make each inner circle brighter than the one
            // outside it.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius - ringGap * 0, paint);

            paint.setAlpha(15);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius - ringGap * 1, paint);

            paint.setAlpha(30);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius - ringGap * 2, paint);

        }

        //画中心按钮
        currentIcon.draw(canvas);
    }

    /**
     * The infinite ring animators stop with the view, or they would keep it and its screen alive.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        toggleAnimation(false);
    }

    public void setShowFail(boolean show){
        // Leaves the recognizing state and the animation alone; setStart later resets the icon to
        // normalIcon.
        currentIcon = show ? failIcon:normalIcon;
        invalidate();
    }

    /**
     * 设置识别状态
     */
    public void setStart(boolean recognizing) {
        // Returning on an unchanged state keeps a repeated start from restarting the animation and
        // a repeated stop from resetting a fail icon.
        if (this.recognizing == recognizing) return;
        this.recognizing = recognizing;
        currentIcon = normalIcon;
        toggleAnimation(recognizing);
        invalidate();
    }


    private void toggleAnimation(boolean start) {
        if (start) {
            if (animatorSet == null) {
                // The radius runs from outerRadius down to innerRadius, using their values when
                // the set is first built, while the listener below reads the fields live.
                ValueAnimator animator1 = ValueAnimator.ofInt(outerRadius, innerRadius);
                animator1.setRepeatMode(ValueAnimator.RESTART);
                animator1.setRepeatCount(Animation.INFINITE);
                animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ring1Radius = (int) animation.getAnimatedValue();
                        // Alpha rises as the ring shrinks: at a density of 1, radius 215 gives 0,
                        // radius 135 gives 80 / 159 * 255 = 128, and radius 56 gives 255.
                        ring1Alpha = (int) ((outerRadius - ring1Radius) * 1f / (outerRadius - innerRadius) * 255);
                        // Caps the alpha at its 255 maximum.
                        if (ring1Alpha > 255) {
                            ring1Alpha = 255;
                        }
                    }
                });

                ValueAnimator animator2 = ValueAnimator.ofInt(outerRadius, innerRadius);
                // Delays of 0, 800, 1600 and 2400ms space the four rings a quarter of the 3200ms
                // cycle apart; the delay applies when the set starts, not on each repeat.
                animator2.setStartDelay(800);
                animator2.setRepeatMode(ValueAnimator.RESTART);
                animator2.setRepeatCount(Animation.INFINITE);
                animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ring2Radius = (int) animation.getAnimatedValue();
                        ring2Alpha = (int) ((outerRadius - ring2Radius) * 1f / (outerRadius - innerRadius) * 255);
                        if (ring2Alpha > 255) {
                            ring2Alpha = 255;
                        }
                    }
                });

                ValueAnimator animator3 = ValueAnimator.ofInt(outerRadius, innerRadius);
                animator3.setStartDelay(1600);
                animator3.setRepeatMode(ValueAnimator.RESTART);
                animator3.setRepeatCount(Animation.INFINITE);
                animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ring3Radius = (int) animation.getAnimatedValue();
                        ring3Alpha = (int) ((outerRadius - ring3Radius) * 1f / (outerRadius - innerRadius) * 255);
                        if (ring3Alpha > 255) {
                            ring3Alpha = 255;
                        }
                    }
                });

                ValueAnimator animator4 = ValueAnimator.ofInt(outerRadius, innerRadius);
                animator4.setStartDelay(2400);
                animator4.setRepeatMode(ValueAnimator.RESTART);
                animator4.setRepeatCount(Animation.INFINITE);
                animator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ring4Radius = (int) animation.getAnimatedValue();
                        ring4Alpha = (int) ((outerRadius - ring4Radius) * 1f / (outerRadius - innerRadius) * 255);
                        if (ring4Alpha > 255) {
                            ring4Alpha = 255;
                        }
                    }
                });

                animatorSet = new AnimatorSet();
                // The interpolator and duration set on the set pass to all four child animators,
                // so each ring speeds up as it moves inward over 3200ms.
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.playTogether(animator1,animator2,animator3,animator4);
                animatorSet.setDuration(3200);
            }
            // Starting again after a cancel replays the staggered start delays.
            animatorSet.start();
        } else {
            if (animatorSet != null) {
                // Cancelling leaves the ring fields at their last values, and they are only drawn
                // while recognizing is true.
                animatorSet.cancel();
            }
        }
    }
}
