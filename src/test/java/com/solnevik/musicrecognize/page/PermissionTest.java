/*
 * Drives MainActivity under Robolectric through its runtime request for storage and microphone,
 * answering the system's permission screen by hand through answer(). setUp gives each test a
 * settings app that can resolve the app-details intent, then builds the main screen to resumed, so
 * the request made on start is already open. Tests refuse all three permissions to raise the
 * alert, grant them and cycle the activity to reach the overlay sheet, or answer a later request
 * from the start button and read RecognizeClient's ready flag. answer() must empty the
 * application's queue of started activities before it reads the pending permission screen.
 */
package com.solnevik.musicrecognize.page;

import static com.solnevik.musicrecognize.Device.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.solnevik.musicrecognize.Device;
import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.page.dialog.OpenFloatPermissionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The main screen asks for storage and microphone; refused for good, an alert offers the settings. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * The order matters, because mainAsksForStorageAndMicrophone compares the requested array
     * element by element, and the same array is granted in one call elsewhere.
     */
    private static final String[] RECOGNIZE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * Holds one denial for each entry of RECOGNIZE, in the same order, so answering with it
     * refuses all three at once.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED,
            PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        app = RuntimeEnvironment.getApplication();
        // a device without the vendors' permission screens, with the system's app details screen
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.InstalledAppDetails");
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package" scheme matches the "package:" plus package-name data that the alert's
        // intent carries.
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(details, filter);

        // setup() runs create, start, post-create, resume and visible, so the permission request
        // made on start is recorded before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Returns the most recent request; tests compare it by identity to tell whether a new request
     * was made.
     */
    private ShadowActivity.PermissionsRequest lastRequest() {
        return shadowOf(main).getLastRequestedPermission();
    }

    /**
     * The system's permission screen answers the open request as Android does: through its
     * activity result, so the request is over before the result arrives.
     */
    private void answer(int... grantResults) {
        // The empty-bodied loop pops started activities until the queue returns null, so a later
        // getNextStartedActivity sees only what starts after this answer.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The permission screen that requestPermissions started for result; its names extra says
        // what is being answered, so grantResults needs one entry per name.
        Intent screen = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        screen.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grantResults);
        // Delivering through the activity-result path lets Activity turn it into
        // onRequestPermissionsResult, as on a device.
        shadowOf(main).receiveResult(screen, Activity.RESULT_OK, result);
    }

    /**
     * The cast fails if MainActivity shows some other kind of dialog after the refusal.
     */
    private AlertDialog refuseForGood() {
        answer(DENIED);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void mainAsksForStorageAndMicrophone() {
        assertArrayEquals(RECOGNIZE, lastRequest().requestedPermissions);
    }

    @Test
    public void authorizeOpensTheAppsSettingsAndRechecksOnReturn() {
        AlertDialog alert = refuseForGood();
        ShadowActivity.PermissionsRequest refused = lastRequest();
        Button authorize = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("authorize", authorize.getText().toString());
        // With checkActivities(true), startActivity throws when nothing resolves the intent, so
        // the tap below only succeeds because setUp registered the details screen.
        shadowOf(app).checkActivities(true);
        tap(authorize);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // no new request before the user has left for the settings screen
        assertSame(refused, lastRequest());

        // Granting before the lifecycle cycle plays the user switching the permissions on in
        // settings.
        shadowOf(app).grantPermissions(RECOGNIZE);
        // Pause, stop, restart, start and resume replay the return from the settings screen, where
        // the recheck must now find everything granted.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.open_float).getVisibility());
        // Once granted, the screen shows the open_float entry and, as the latest dialog, the
        // overlay sheet.
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenFloatPermissionDialog);
    }

    @Test
    public void cancelRunsTheDenialPath() {
        AlertDialog alert = refuseForGood();
        Button cancel = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("cancel", cancel.getText().toString());
        tap(cancel);
        // Cancel dismisses the alert without opening settings and leaves open_float GONE, the same
        // as a denial.
        assertFalse(alert.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, main.findViewById(R.id.open_float).getVisibility());
    }

    @Test
    public void startIsSetUpOnceTheRequiredPermissionsAreGranted() {
        // Refusing the request made on start closes it, so the tap below makes a fresh request of
        // its own.
        answer(DENIED);
        tap(main.findViewById(R.id.start_recognize));
        String[] asked = lastRequest().requestedPermissions;
        // The start button's request puts the optional SYSTEM_ALERT_WINDOW last, after the
        // required permissions.
        assertEquals(Manifest.permission.SYSTEM_ALERT_WINDOW, asked[asked.length - 1]);
        // the optional overlay permission refused, the required ones granted
        int[] results = new int[asked.length];
        // A new int array is filled with 0, which is PERMISSION_GRANTED, so only the last entry
        // needs setting: for n names the first n−1 are granted and the overlay is denied.
        results[asked.length - 1] = PackageManager.PERMISSION_DENIED;
        answer(results);
        // ready is true even though the overlay was refused, since only the required permissions
        // count.
        assertTrue(RecognizeClient.getInstance().ready);
    }

    @Test
    public void aResultReachingAScreenRecreatedDuringTheRequestIsDropped() {
        // granted in the system's dialog while the screen was re-created
        shadowOf(app).grantPermissions(RECOGNIZE);
        // recreate() destroys the activity and builds a new instance while the request is still
        // pending.
        controller.recreate();
        // The old reference is stale; re-fetching it makes answer() read from and deliver to the
        // new screen.
        main = controller.get();
        // A new int array holds only zeros, which grant everything, yet it reaches a screen that
        // never made this request.
        answer(new int[RECOGNIZE.length]);
        // VISIBLE follows from the permissions already granted before the re-creation, not from
        // the dropped result.
        assertEquals(View.VISIBLE, main.findViewById(R.id.open_float).getVisibility());
    }

    @Test
    public void aCancelledRequestDoesNotSetTheClientUp() {
        // the request made on start is still open, so Activity cancels this one with empty results
        tap(main.findViewById(R.id.start_recognize));
        // Since the start request is still open, the tap's request comes back cancelled, and ready
        // must stay false.
        assertFalse(RecognizeClient.getInstance().ready);
    }
}
