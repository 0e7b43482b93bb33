/*
 * Wraps any content view in a full-window frame, places it by getGravity, and slides it along the
 * y axis by its own height on show and on dismiss. show starts the enter slide after the window
 * appears. dismiss runs the exit slide, and only the animation's end calls the real Dialog
 * dismiss, so the window stays up while the content moves out. Taps on the frame outside the
 * content call onOutsideClick, which dismisses by default. Subclasses tune placement and timing
 * through getGravity and configureAnimator.
 */
package com.solnevik.musicrecognize.page.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solnevik.musicrecognize.R;

public class PickerBaseDialog extends BaseDialog {

    public PickerBaseDialog(@NonNull Context context) {
        super(context, R.style.PickDialog);
    }

    public PickerBaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected void onOutsideClick() {
        dismiss();
    }

    /**
     * Posted to rootLayout so it runs after the next layout pass. Before that, contentView still
     * has height 0 and the slide would move nothing.
     */
    protected void startEnterAnimation() {
        //do in next frame loop
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                slide(true);
            }
        });
    }

    /**
     * Enter animates translationY from the content height to 0; exit animates from 0 to the
     * height. For example, a 600 px tall bottom sheet enters from 600 to 0, rising from just below
     * its resting place.
     */
    protected ValueAnimator createSlideAnimator(boolean isEnter) {
        return ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, isEnter ? contentView.getHeight() : 0, !isEnter ? contentView.getHeight() : 0);
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected void configureAnimator(AnimatorSet animatorSet) {
    }

    protected void slide(boolean isEnter) {
        runSlideAnimation(isEnter, null);
    }

    /**
     * Duration defaults to 350 ms. configureAnimator runs after it, so a subclass's value wins.
     */
    protected void runSlideAnimation(boolean isIn, final Animator.AnimatorListener listener) {
        ValueAnimator animator = createSlideAnimator(isIn);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(350);
        configureAnimator(animatorSet);
        if (animator != null) {
            animatorSet.play(animator);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (!isIn) {
                    // Calls BaseDialog's dismiss, not this class's; this class's dismiss would
                    // start another exit slide instead of closing the window.
                    PickerBaseDialog.super.dismiss();
                }
                if (null != listener) {
                    listener.onAnimationEnd(animator);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                if (null != listener) {
                    listener.onAnimationCancel(animator);
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                if (null != listener) {
                    listener.onAnimationStart(animator);
                }
            }
        });
        animatorSet.start();
    }

    public void dismissWithListener(Animator.AnimatorListener listener){
        runSlideAnimation(false,listener);
    }



    /**
     * Both are set only in setContentView. The slide and outside-tap logic depend on them, so
     * content must be set before show.
     */
    public FrameLayout rootLayout;
    public View contentView;

    @Override
    public void setContentView(@NonNull View v) {
        this.setContentView(v, null);
    }

    /**
     * Replaces the dialog layout with picker_base_dialog and adds v to its root at full width.
     * Making v clickable makes it consume its own taps, so only taps on the surrounding frame
     * reach onOutsideClick.
     */
    @Override
    public void setContentView(@NonNull View v, @Nullable ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.picker_base_dialog);

        rootLayout = this.findViewById(R.id.picker_base_root);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = getGravity();
        rootLayout.addView(v, layoutParams);

        v.setClickable(true);
        contentView = v;
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOutsideClick();
            }
        });
    }

    @Override
    public void setContentView(@LayoutRes int layout) {
        // Inflated with no parent, so the layout's own root params are dropped and the ones set in
        // the two-argument overload apply.
        this.setContentView(LayoutInflater.from(getContext()).inflate(layout, null));
    }

    /**
     * Every dismiss, including an outside tap, animates first; the window closes when the slide
     * ends.
     */
    @Override
    public void dismiss() {
        slide(false);
    }

    @Override
    public void show() {
        super.show();
        startEnterAnimation();
    }
}
