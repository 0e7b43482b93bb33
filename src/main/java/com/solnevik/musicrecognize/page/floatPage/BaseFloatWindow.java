/*
 * Builds and manages one overlay window drawn above other apps through the system WindowManager.
 * The constructor checks the overlay permission, sets up shared layout parameters and movement
 * bounds, then hands them to the subclass's configure hook, which is where a view is normally
 * attached. setView, updateLayout and the accessors all work on the same layoutParams object, so a
 * subclass moves the window by editing those fields and then calling updateLayout. Without the
 * permission nothing is set up, and windowManager, layoutParams and windowBounds stay null.
 */
package com.solnevik.musicrecognize.page.floatPage;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.solnevik.util.UiUtil;

public abstract class BaseFloatWindow {
    protected Context context;
    protected WindowManager windowManager;

    protected View view;
    protected WindowManager.LayoutParams layoutParams;
    protected Rect windowBounds;//窗口可以移动的区域

    @TargetApi(Build.VERSION_CODES.M)
    public BaseFloatWindow(Context context) {
        this.context = context;
        // configure runs inside this constructor, before subclass field initializers. Subclass
        // fields with explicit initializers are set again after it returns. Below API 23 the
        // overlay permission is granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            initLayoutParams();
            configure(layoutParams);
        }
    }

    /**
     * Fills layoutParams and windowBounds, and must run before configure because subclasses read
     * both.
     */
    private void initLayoutParams()
    {
        layoutParams  = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //兼容Android O的特性
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            // Older releases have no TYPE_APPLICATION_OVERLAY, so the legacy alert type is used
            // there.
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL //悬浮窗后面的视图可以获取touch事件
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN //窗口不会影响状态栏
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不获取焦点
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON //保持屏幕常亮
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;//允许弹键盘
        windowBounds = new Rect();
        windowBounds.set(0, 0, UiUtil.getScreenWidth(getContext()), UiUtil.getScreenHeight
                (getContext()));//获取屏幕高宽

        // This inset only shrinks the top and bottom, by 30 dp each; left stays 0 and right stays
        // the full screen width.
        windowBounds.inset(0, UiUtil.dp2px(getContext(),
                30));//缩小一下，让浮块尽量在屏幕内移动
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Starts at the right edge; a subclass can tighten windowBounds.right once its view has a
        // measured width.
        layoutParams.x = windowBounds.right;
        layoutParams.y = UiUtil.dp2px(getContext(), 137);//首次出现的高度
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Removes any view already shown before adding the new one, so the window manager never holds
     * two of them; it needs the windowManager set up by the constructor.
     */
    public void setView(View view) {
        if (this.view != null) {
            windowManager.removeView(this.view);
        }
        windowManager.addView(view, layoutParams);
        this.view = view;
    }

    public void inflateLayout(@LayoutRes int resId) {
        setView(LayoutInflater.from(context).inflate(resId, null));
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void updateLayout() {
        if (view == null) {
            return;
        }
        // Pushes edits made to the shared layoutParams onto the screen, and does nothing before a
        // view has been attached.
        windowManager.updateViewLayout(view, layoutParams);
    }

    public void onRelease() {

    }

    public Context getContext()
    {
        return context;
    }

    public View findView(@IdRes int id)
    {
        return view.findViewById(id);
    }

 
    /**
     * 配置layoutParams 可以在这个回调里对参数做修改
     */
    public abstract void configure(WindowManager.LayoutParams layoutParams);
}
