/*
 * Frame layout that can push its content below the status bar through top padding, while a first
 * child tagged "real-bg" still fills the whole view. The status bar height comes from static
 * helpers that look up an internal dimension resource by reflection. They cache both the resource
 * id and the pixel value, shared by all instances.
 */
package com.solnevik.musicrecognize.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.solnevik.util.UiUtil;

import java.lang.reflect.Field;

/**
 * 顶部有偏移量的FrameLayout
 */

public class StatusBarLayout extends FrameLayout {

    /**
     * statusBarHeightResId caches the resource id, while cachedStatusBarHeight caches the pixel
     * height. Values below 1 mean they have not been looked up.
     */
    static int statusBarHeightResId = -1;
    private static int cachedStatusBarHeight = -1;

    public StatusBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 获取状态栏高度（单位px），结果会被缓存。
     */
    public static int getStatusBarHeight(Context context) {
        // The 20dp fallback is cached here as well, because it is above 1.
        if (cachedStatusBarHeight < 1) cachedStatusBarHeight = queryStatusBarHeight(context);
        return cachedStatusBarHeight;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View backgroundView = getChildAt(0);
        // The tag match ignores case, so "REAL-BG" also qualifies.
        if (backgroundView != null && backgroundView.getTag() != null && "real-bg".equalsIgnoreCase(backgroundView.getTag().toString())) {
            if (backgroundView.getWidth() == 0 || backgroundView.getHeight() == 0) {
                // If the child has no size yet, it is first measured to the full size of the view.
                backgroundView.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            }
            // Places the child at (0, 0) over the whole view, replacing the padded position that
            // super gave it.
            backgroundView.layout(0, 0, right - left, bottom - top);
        }
    }

    public void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Each call adds the height again; before KitKat the padding stays as it is.
            setPadding(getPaddingLeft(), getPaddingTop() + getStatusBarHeight(getContext()), getPaddingRight(), getPaddingBottom());
        }
    }

    /**
     * 该方法用于获取状态栏高度。
     * <p>
     * 返回精确的状态栏高度（单位px）一般是一个确定的值，尽量使用缓存。
     */
    public static int queryStatusBarHeight(Context context) {
        try {
            if (statusBarHeightResId < 1) {
                // Reads the resource id by reflection. Any failure returns a 20dp fallback, which
                // is not stored in statusBarHeightResId.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                statusBarHeightResId = Integer.parseInt(field.get(obj).toString());
            }
        } catch (Throwable e) {
            return UiUtil.dp2px(context, 20);
        }
        // Converts the dimension to whole pixels for the current display.
        return context.getResources().getDimensionPixelSize(statusBarHeightResId);
    }


}
