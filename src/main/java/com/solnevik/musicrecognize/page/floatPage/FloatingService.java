/*
 * Android service that owns a single FloatWindow, creating it on the first start command and
 * passing each later intent to it. Binding hands out a ControlBinder that forwards named commands
 * with a bundle to whichever listener is set.
 */
package com.solnevik.musicrecognize.page.floatPage;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

public class FloatingService extends Service {
    private FloatWindow floatWindow;
    private ControlBinder controlBinder;

    @Override
    public IBinder onBind(Intent intent) {
        // Expects the service to have been started first, since floatWindow is only created in
        // onStartCommand; each bind creates a fresh binder and replaces the window's one.
        controlBinder = new ControlBinder();
        floatWindow.setControlBinder(controlBinder);
        return controlBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatWindow != null) {
            floatWindow.onRelease();
        }
    }

    /**
     * 服务启动时 生命周期执行方法
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (floatWindow == null) {
            floatWindow = new FloatWindow(getApplicationContext());
        }
        floatWindow.handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    public interface ControlInterface {
        void onControlCommand(String cmd, Bundle bundle);
    }

    public class ControlBinder extends Binder {
        private ControlInterface listener;

        public void setListener(ControlInterface listener) {
            this.listener = listener;
        }

        public void dispatchCommand(String cmd, Bundle bundle) {
            // With no listener set, commands are dropped.
            if (listener != null) {
                listener.onControlCommand(cmd, bundle);
            }
        }
    }

}
