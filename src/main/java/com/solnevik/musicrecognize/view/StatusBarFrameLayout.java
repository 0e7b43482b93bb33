/*
 * Status bar layout that adds the status bar height to its top padding as soon as it is built.
 */
package com.solnevik.musicrecognize.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 增加的了状态栏偏移量的FrameLayout
 */

public class StatusBarFrameLayout extends StatusBarLayout {

    public StatusBarFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStatusBarPadding();
    }
}
