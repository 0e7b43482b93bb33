/*
 * Cubic ease-in-out: 4v³ below 0.5, mirrored above; 0.25 gives 0.0625, 0.5 gives 0.5.
 */
package com.solnevik.musicrecognize.view;

import android.view.animation.Interpolator;

/**
 * describe: EaseInOutCubic动画
 */
public class EaseInOutCubicInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float v) {
        return (float) (v < 0.5 ? 4 * Math.pow(v, 3) : (v - 1) * Math.pow(2 * v - 2, 2) + 1);
    }
}
