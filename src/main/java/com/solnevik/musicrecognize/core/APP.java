/*
 * Starts the app: on process creation it stores the application context in AppContext, then starts
 * the TCAgent analytics agent with the channel returned by Utils.getChannel.
 */
package com.solnevik.musicrecognize.core;

import android.app.Application;

import com.tendcloud.tenddata.TCAgent;
import com.solnevik.musicrecognize.core.utils.AppContext;
import com.solnevik.musicrecognize.core.utils.Utils;

public class APP extends Application {

    private static final String TAG = "APP";

    private void initTcAgent() {
        TCAgent.LOG_ON = false;
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", Utils.getChannel(this));
        TCAgent.setReportUncaughtExceptions(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before initTcAgent, because getChannel reads AppSetting, and AppSetting's
        // preferences can only be opened once the context is stored.
        AppContext.init(this);
        initTcAgent();
    }


}
