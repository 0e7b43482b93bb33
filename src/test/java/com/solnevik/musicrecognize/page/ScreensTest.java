/*
 * Checks app start-up and navigation between GuideActivity, MainActivity, HelpActivity and
 * SettingActivity under Robolectric. Each started activity is read back from the application's
 * queue through nextStarted(). Every test begins with Device.freshProcess. The guide test relies
 * on order: the first guide shows the gump button, while a second one, built after the first was
 * used, shows none and forwards by itself after a delay.
 */
package com.solnevik.musicrecognize.page;

import static com.solnevik.musicrecognize.Device.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solnevik.musicrecognize.Device;
import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.core.APP;
import com.solnevik.musicrecognize.core.utils.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The start, the guide, help and settings. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Pops the next started intent and loads its component's class by name, or returns null when
     * nothing else was started; an intent without a component would throw.
     */
    private Class<?> nextStarted() throws ClassNotFoundException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void appStartsWithItsContextAndAnalytics() {
        assertTrue(app instanceof APP);
        // The application instance itself is what AppContext hands out.
        assertSame(app, AppContext.getAppContext());
        // Start-up logs its initialisation under the TCAgent tag; only the message's beginning is
        // compared.
        assertTrue(ShadowLog.getLogsForTag("TCAgent").stream()
                .anyMatch(log -> log.msg.startsWith("init appId=YOUR_TALKINGDATA_APP_ID")));
    }

    @Test
    public void guideOnFirstLaunchThenForwardsToMain() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        tap(guide.findViewById(R.id.gump));
        assertEquals(MainActivity.class, nextStarted());
        // Forwarding to main also finishes the guide, so it cannot be returned to.
        assertTrue(guide.isFinishing());

        GuideActivity later = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // On a later launch the guide has no gump button and forwards without a tap.
        assertNull(later.findViewById(R.id.gump));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // Nothing has started 900 ms after setup, yet main has started by 1100 ms, so the forward
        // is scheduled between those two times.
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class, nextStarted());
        assertTrue(later.isFinishing());
    }

    @Test
    public void guideOpensHelpOverMainAndHelpCloses() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        tap(guide.findViewById(R.id.jump_to_help));
        // Robolectric lists the activities of startActivities top first
        assertEquals(HelpActivity.class, nextStarted());
        // Main comes second in the queue, beneath help.
        assertEquals(MainActivity.class, nextStarted());

        // Help is built on its own rather than from the popped intent, to check that its finish
        // button closes it.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        tap(help.findViewById(R.id.finish));
        assertTrue(help.isFinishing());
    }

    @Test
    public void settingsFromMainOpenHelp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.setting));
        assertEquals(SettingActivity.class, nextStarted());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.findViewById(R.id.setting_help));
        // Opening help from settings starts it without finishing settings, which is then closed by
        // its own finish button.
        assertEquals(HelpActivity.class, nextStarted());
        tap(settings.findViewById(R.id.finish));
        assertTrue(settings.isFinishing());
    }
}
