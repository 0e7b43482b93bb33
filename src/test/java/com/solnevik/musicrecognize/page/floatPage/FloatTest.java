/*
 * Tests the floating recognise button. MainActivity decides from the overlay permission whether to
 * offer the permission sheet or start FloatingService, and the service adds a FloatView to the
 * window manager. startFloating() must run first in every floating test: it builds the service by
 * hand from the started intent and finds the FloatView among the views the window-manager shadow
 * holds, and all the helpers below read that field. Tests then drive the view by touches and taps,
 * advance the main looper for timed steps, and check the result text, the left and right
 * containers, toasts, DBManager rows and started intents.
 */
package com.solnevik.musicrecognize.page.floatPage;

import static com.solnevik.musicrecognize.Device.rows;
import static com.solnevik.musicrecognize.Device.tap;
import static com.solnevik.musicrecognize.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnevik.musicrecognize.Device;
import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.page.MainActivity;
import com.solnevik.musicrecognize.page.MusicResultActivity;
import com.solnevik.musicrecognize.page.db.DBManager;
import com.solnevik.musicrecognize.page.dialog.OpenFloatPermissionDialog;
import com.solnevik.musicrecognize.page.javabean.MusicResult;
import com.solnevik.musicrecognize.view.FloatView;
import com.solnevik.util.UiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** The floating recognise button, from the main screen's overlay sheet to a song recognised over other apps. */
@RunWith(RobolectricTestRunner.class)
public class FloatTest {

    private Application app;
    private FloatView floatView;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** The main screen with overlay permission starts the service, which shows the floating button. */
    private void startFloating() {
        // With overlays allowed, the main screen hides open_float and starts the service instead
        // of showing the sheet.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.open_float).getVisibility());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatingService.class.getName(), service.getComponent().getClassName());
        // The recorded start is only an intent, so the service is created and started by hand,
        // with flags 0 and start id 1.
        Robolectric.buildService(FloatingService.class, service).create().startCommand(0, 1);
        // 100 ms gives posted work time to add the floating view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // If several FloatViews were added, the last one wins; if none was, floatView stays null
        // and the test fails on first use.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof FloatView) {
                floatView = (FloatView) view;
            }
        }
    }

    /**
     * The button's place on screen is the x and y of its window layout params.
     */
    private WindowManager.LayoutParams position() {
        return (WindowManager.LayoutParams) floatView.getLayoutParams();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The event carries a meta state of 0, and it is dispatched straight to the view without
        // passing through a window.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        floatView.dispatchTouchEvent(event);
        event.recycle();
    }

    private String resultText() {
        return ((TextView) floatView.findViewById(R.id.recognize_result)).getText().toString();
    }

    private ViewGroup container(int id) {
        return floatView.findViewById(id);
    }

    @Test
    public void withoutOverlayPermissionTheSheetOpensTheSystemsScreen() {
        // With overlays refused, main shows open_float and the permission sheet.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.open_float).getVisibility());
        OpenFloatPermissionDialog sheet = (OpenFloatPermissionDialog) ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.open_float_permission));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
        // The sheet's tap also logs an analytics event under the TCAgent tag.
        assertTrue(ShadowLog.getLogsForTag("TCAgent").stream().anyMatch(log -> log.msg.equals("onEvent Xuanfuqiu.kaiqi.CK")));
    }

    @Test
    public void dragsWithinTheBoundsAndSnapsToTheNearerEdge() {
        startFloating();
        int screenWidth = UiUtil.getScreenWidth(app);
        // Lowest allowed y: the screen height less a 30 dp margin less the button's height.
        int bottom = UiUtil.getScreenHeight(app) - UiUtil.dp2px(app, 30) - floatView.getHeight();
        // The button starts against the right edge, with x equal to the screen width less its
        // width.
        assertEquals(screenWidth - floatView.getWidth(), position().x);

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 10, 20);
        touch(MotionEvent.ACTION_MOVE, 100, 5000);
        // x is the finger's 100 less the 10 at which it went down, 90; y would be 5000 − 10 =
        // 4990, which passes the screen and is held at bottom.
        assertEquals(90, position().x);
        assertEquals(bottom, position().y);
        touch(MotionEvent.ACTION_UP, 100, 5000);
        // After lifting, 300 ms covers the snap: 90 is nearer the left edge, so x becomes 0 while
        // y stays at bottom.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, position().x);
        assertEquals(bottom, position().y);
        // After the snap to the left, the single child sits in right_container and left_container
        // is empty.
        assertEquals(1, container(R.id.right_container).getChildCount());
        assertEquals(0, container(R.id.left_container).getChildCount());
    }

    @Test
    public void recognisesOverOtherAppsThenCollectsOpensAndGoesHome() throws Exception {
        Device.network();
        startFloating();
        // Peak 30000 is loud enough that the volume toast does not appear, as the later toast
        // count of 0 confirms.
        CountDownLatch heard = Device.microphone(440, 30000);
        tap(floatView.findViewById(R.id.float_icon));
        // While recognising, the result text shows the in-progress string and the left container
        // is open.
        assertEquals(app.getString(R.string.float_in_recognize), resultText());
        assertEquals(View.VISIBLE, container(R.id.left_container).getVisibility());
        heard.countDown();
        // The result is shown as the title followed by the singers in brackets.
        waitFor(() -> resultText().equals("Low Tide(The Harbour Lights/Mira Vale)"));
        assertEquals(0, ShadowToast.shownToastCount());
        waitFor(() -> rows(DBManager.getInstance().getHistory()).size() == 1);

        View collect = floatView.findViewById(R.id.collect_icon);
        assertEquals(View.VISIBLE, collect.getVisibility());
        assertFalse(collect.isSelected());
        // Collecting from the floating view marks the icon selected and stores one collection row.
        tap(collect);
        assertTrue(collect.isSelected());
        waitFor(() -> rows(DBManager.getInstance().getCollection()).size() == 1);

        // Tapping the result opens the song screen with main beneath it; the song's intent carries
        // the MusicResult under "result".
        tap(floatView.findViewById(R.id.recognize_result));
        // Robolectric lists the activities of startActivities top first
        Intent song = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicResultActivity.class.getName(), song.getComponent().getClassName());
        assertEquals("Low Tide", ((MusicResult) song.getSerializableExtra("result")).title);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap(floatView.findViewById(R.id.home));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home brings main forward with CLEAR_TOP set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aRestartDuringTheFailureMessageKeepsRecognizing() throws Exception {
        Device.network();
        startFloating();
        // Silence is armed and released at once, so the first attempt fails.
        Device.microphone(0, 0).countDown();
        View icon = floatView.findViewById(R.id.float_icon);
        // the spinning icon's frames no longer move the clock on their own, so the taps below
        // come well within the failure message's 2 s
        ShadowChoreographer.setPaused(true);
        tap(icon);
        // Each poll moves the clock only 10 ms, so the failure message has just appeared when the
        // loop ends.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return resultText().equals(app.getString(R.string.float_not_recognize));
        });
        Device.microphone(440, 30000);
        // The first tap after the failure starts a new attempt, and the second comes while it is
        // still within the failure message's 2 s.
        tap(icon);
        tap(icon);
        // Two seconds pass the failure message's timeout, which must not end the attempt now
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(floatView.isRecognizing());
        assertEquals(app.getString(R.string.float_in_recognize), resultText());
        assertEquals(View.VISIBLE, container(R.id.left_container).getVisibility());
    }

    @Test
    public void silenceFailsThenIdlesAndAQuietSongWarnsOnce() throws Exception {
        Device.network();
        startFloating();
        Device.microphone(0, 0).countDown();
        tap(floatView.findViewById(R.id.float_icon));
        waitFor(() -> resultText().equals(app.getString(R.string.float_not_recognize)));
        // A failed attempt hides the collect icon.
        assertEquals(View.GONE, floatView.findViewById(R.id.collect_icon).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the failure message's 2 s, the left container closes and the button is idle.
        assertEquals(View.GONE, container(R.id.left_container).getVisibility());
        // Clearing the toasts means the count below sees only the next attempt.
        ShadowToast.reset();

        // Peak 8000 is quieter than the 30000 used elsewhere; the song is still recognised, but
        // with exactly one volume toast.
        Device.microphone(440, 8000).countDown();
        tap(floatView.findViewById(R.id.float_icon));
        waitFor(() -> resultText().startsWith("Low Tide("));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.volume_toast),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
