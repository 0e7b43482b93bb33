/*
 * Tests Utils and MediaPlayerSelectDialog against Robolectric's package manager and files the
 * tests write themselves. apk builds small files that only a channel reader would parse. sourceDir
 * is then pointed at them to test reading the install channel, including that Utils keeps the
 * first channel it found. The other tests check the started intents and the list of installed
 * players.
 */
package com.solnevik.musicrecognize.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.meituan.android.walle.WalleChannelReader;
import com.solnevik.musicrecognize.Device;
import com.solnevik.musicrecognize.core.utils.Utils;
import com.solnevik.musicrecognize.page.dialog.MediaPlayerSelectDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

/** Installing an APK, launching an app by package part, the players list and the install channel. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private Application app;

    /**
     * Each test gets fresh singletons, so a channel kept by an earlier test cannot leak into this
     * one.
     */
    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /** An APK-like file: an optional signing block with the channel entry, then an empty zip directory. */
    private File apk(String name, String channelJson) throws Exception {
        // Little-endian like the zip and signing-block fields; 512 bytes is enough for the short
        // JSON values used here.
        ByteBuffer bytes = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        if (channelJson != null) {
            byte[] value = channelJson.getBytes(StandardCharsets.UTF_8);
            // Counts everything after the leading size: pair length 8, id 4, value, trailing size
            // 8 and magic 16. For {"channel":"store-a"}, 21 bytes, this gives 57.
            long blockSize = 8 + 4 + value.length + 8 + 16;
            // One id-value pair, whose length field counts the 4-byte id plus the value: 25 for
            // the example.
            bytes.putLong(blockSize).putLong(4 + value.length).putInt(0x71777777).put(value);
            bytes.putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        }
        // The directory offset points just past the signing block, or at 0 when there is none,
        // which is where a reader looks for the block's trailing size and magic.
        int centralDirectory = bytes.position();
        // End record: all counts and the directory size are zero, then the directory offset, then
        // a zero comment length.
        bytes.putInt(0x06054b50).putLong(0).putInt(0).putInt(centralDirectory).putShort((short) 0);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes only the bytes filled in, not the whole 512-byte buffer.
            out.write(bytes.array(), 0, bytes.position());
        }
        return file;
    }

    @Test
    public void channelComesFromTheApkSigningBlockAndIsKept() throws Exception {
        // Pointing sourceDir at a test file makes channel readers parse that file as the installed
        // APK.
        app.getApplicationInfo().sourceDir = apk("channel.apk", "{\"channel\":\"store-a\"}").getPath();
        assertEquals("store-a", Utils.getChannel(app));

        app.getApplicationInfo().sourceDir = apk("plain.apk", null).getPath();
        // Utils returns "store-a" again even though this file has no channel, so it kept the first
        // value.
        assertEquals("store-a", Utils.getChannel(app));
        // WalleChannelReader reads the file each time, and falls back to "default" when there is
        // no signing block.
        assertEquals("default", WalleChannelReader.getChannel(app, "default"));
        app.getApplicationInfo().sourceDir = apk("other.apk", "{\"other\":1}").getPath();
        // A block whose JSON has no "channel" key also gives the fallback.
        assertEquals("default", WalleChannelReader.getChannel(app, "default"));
        app.getApplicationInfo().sourceDir = new File(app.getFilesDir(), "missing.apk").getPath();
        // A missing file gives the fallback instead of an error.
        assertEquals("default", WalleChannelReader.getChannel(app, "default"));
    }

    @Test
    public void installApkGoesThroughTheFileProvider() throws Exception {
        File update = apk("update.apk", null);
        Utils.installApk(app, update.getPath());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The type is the standard MIME type for Android package files.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // A content URI from the app's own FileProvider authority, not a file path.
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        // The read grant lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A path with no file behind it starts nothing at all.
        Utils.installApk(app, new File(app.getFilesDir(), "missing.apk").getPath());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void launchesAnAppByPackagePart() {
        // Each component gets a MAIN/LAUNCHER filter, so getLaunchIntentForPackage resolves it for
        // the two open methods.
        for (ComponentName launcher : new ComponentName[]{
                new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"),
                new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity")}) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        }
        // Each method must start the launcher of its own package, checked below by package name.
        Utils.openWechat(app);
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        Utils.openQq(app);
        assertEquals("com.tencent.mobileqq", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void installedPlayersListsOnlyInstalledOnes() {
        // Only this one player package is installed, so the list must hold it and nothing else.
        PackageInfo qqMusic = new PackageInfo();
        qqMusic.packageName = "com.tencent.qqmusic";
        shadowOf(app.getPackageManager()).installPackage(qqMusic);
        // uri holds the package name of each listed player.
        List<String> players = MediaPlayerSelectDialog.getInstalledPlayers().stream()
                .map(item -> item.uri).collect(Collectors.toList());
        assertEquals(List.of("com.tencent.qqmusic"), players);
    }
}
