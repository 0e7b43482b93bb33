/*
 * Helpers the tests call to stand in for a real device. freshProcess belongs in each test's setup:
 * it resets the app's singletons by reflection and cancels any recording left over. network starts
 * a local server once per JVM and routes HTTP through it as a proxy. microphone feeds a sine tone
 * to AudioRecord. waitFor, settle and tap keep the main looper running, so results posted from
 * background threads reach the UI.
 */
package com.solnevik.musicrecognize;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import bolts.Task;

import com.solnevik.musicrecognize.core.Analytics;
import com.solnevik.musicrecognize.core.utils.AppSetting;
import com.solnevik.musicrecognize.page.RecognizeClient;
import com.solnevik.musicrecognize.page.db.DBManager;
import com.solnevik.musicrecognize.page.javabean.MusicResult;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Does the device's part in the tests: a fresh process for each test (Robolectric keeps the app's
 * singletons between tests), the microphone, the network (the stand-in server as HTTP proxy) and
 * the main thread running while background work finishes.
 */
public final class Device {

    /**
     * Only static helpers; never instantiated.
     */
    private Device() {
    }

    /** What a new process would have: the app's singletons made anew. */
    public static void freshProcess() throws Exception {
        // The SDK client from an earlier test is cancelled first, so its recording cannot keep
        // sending callbacks into this test.
        RecognizeClient client = RecognizeClient.getInstance();
        Object sdk = field(RecognizeClient.class, "client").get(client);
        if (sdk != null) {
            sdk.getClass().getMethod("cancel").invoke(sdk);
        }
        // With ready false, the next init builds a new SDK client.
        client.ready = false;
        field(RecognizeClient.class, "recognizing").set(client, false);
        ((List<?>) field(RecognizeClient.class, "listeners").get(client)).clear();
        // A new DBManager in the holder's static field makes later getInstance calls use it.
        field(DBManager.DBManagerInstanceHolder.class, "instance").set(null, construct(DBManager.class));
        // Looked up by its binary name with $, because the nested holder class is not reachable
        // from here by name.
        Class<?> settingHolder = Class.forName(AppSetting.class.getName() + "$AppSettingInstanceHolder");
        field(settingHolder, "instance").set(null, construct(AppSetting.class));
        // EventBus.getDefault creates a new bus when this field is null, so no registration from
        // an earlier test survives.
        field(EventBus.class, "defaultInstance").set(null, null);
        Analytics.clearEvents();
        ShadowAudioRecord.clearSource();
    }

    /** Starts the recognition and Deezer stand-in once per JVM and makes it the HTTP proxy. */
    public static void network() throws Exception {
        // The proxy property also marks the server as started, so later calls in the same JVM
        // return at once.
        if (System.getProperty("http.proxyPort") != null) {
            return;
        }
        File catalogue = new File("src/test/resources/catalogue/catalogue.json");
        // Port 0 lets the system pick a free port; stderr is discarded, so only stdout carries the
        // address line.
        Process server = new ProcessBuilder("python3", "stubs/identify_server.py", catalogue.getPath(), "--port", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Stops the server process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // The first stdout line must end in the port after its last colon: a line ending in
        // ":54321" gives port 54321.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // HttpURLConnection reads these standard properties, so plain HTTP requests such as
        // Api.getString go through the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(':') + 1));
    }

    /**
     * The microphone hears a tone of this frequency and peak (0 to 32767); a peak of 0 is silence.
     * Nothing is heard until the returned latch is counted down.
     */
    public static CountDownLatch microphone(double hz, int peak) {
        // Counted down by the test once it wants sound; until then every read blocks.
        CountDownLatch heard = new CountDownLatch(1);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter shared by all reads of this source, so the wave carries on smoothly
            // from one buffer to the next.
            long position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    // Waits at most 20 s; after that, or once counted down, reads go on. An
                    // interrupt returns 0 samples instead.
                    heard.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return 0;
                }
                // The formula assumes 8000 samples a second: with hz 1000 and peak 10000, position
                // 2 gives sin(π/2) = 1, so the sample is 10000.
                for (int i = 0; i < size; i++, position++) {
                    data[offset + i] = (short) (peak * Math.sin(2 * Math.PI * hz * position / 8000));
                }
                return size;
            }
        });
        return heard;
    }

    /** Runs the main thread until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Twenty seconds of wall time, the same limit the microphone uses.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every pending main-thread task before each check, so results posted by
            // background work become visible.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Gives background threads time to progress between checks.
            Thread.sleep(10);
        }
    }

    /** The rows of a database query, once it has run. */
    public static List<MusicResult> rows(Task<List<MusicResult>> query) {
        try {
            // Blocks until the task finishes; an interrupt fails the test instead of returning
            // partial rows.
            query.waitForCompletion();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return query.getResult();
    }

    /** Lets background work run for a while, with the main thread running. */
    public static void settle(long millis) throws InterruptedException {
        // Like waitFor with no condition: runs the main looper every 10 ms until the time is up.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A tap: ButterKnife's debounce lets the next tap through only after the main thread ran. */
    public static void tap(View view) {
        view.performClick();
        // Running the looper right after the click runs what the click posted, and lets the next
        // tap be accepted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds private fields of that exact class only, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object construct(Class<?> type) throws Exception {
        // Made accessible because the singleton classes keep their constructors private.
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
