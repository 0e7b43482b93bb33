/*
 * Keeps one recognition session shared by every screen that listens. Listeners join with
 * addListener, which starts recording only when nothing is running. They leave with
 * removeListener, which cancels only when the last one leaves. The SDK calls back into this
 * object, which copies the listener list and forwards each volume level and result to every
 * listener. init must run before the first addListener, because the SDK client is only created
 * there.
 */
package com.solnevik.musicrecognize.page;

import com.acrcloud.rec.sdk.ACRCloudClient;
import com.acrcloud.rec.sdk.ACRCloudConfig;
import com.acrcloud.rec.sdk.IACRCloudListener;
import com.solnevik.musicrecognize.core.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The one recognition client that the main screen and the floating window share. Recording runs
 * while at least one listener is registered; each volume and result goes to every listener, and
 * a result ends the recognition.
 */
public class RecognizeClient implements IACRCloudListener {

    /**
     * Region endpoint of the recognition service that every query from this client goes to.
     */
    private static final String HOST = "identify-eu-west-1.acrcloud.com";

    /**
     * Created eagerly when the class loads, so all callers share the same listener list and
     * session flag.
     */
    private static final RecognizeClient instance = new RecognizeClient();

    /**
     * True once init has set the SDK up.
     */
    public boolean ready = false;

    /**
     * Null until init runs; addListener or removeListener before that would fail on a null client.
     */
    private ACRCloudClient client;
    private final List<IACRCloudListener> listeners = new ArrayList<>();
    /**
     * Set from startRecognize's return value, so a start that fails leaves it false and the next
     * addListener tries again.
     */
    private boolean recognizing = false;

    public static RecognizeClient getInstance() {
        return instance;
    }

    /**
     * A second call keeps the client of the first.
     */
    public void init() {
        // Only a successful init is final: when initWithConfig returned false, a later call builds
        // a new client.
        if (ready) {
            return;
        }
        ACRCloudConfig config = new ACRCloudConfig();
        // The application context outlives every screen, so the SDK holds no reference to an
        // activity.
        config.context = AppContext.getAppContext();
        config.host = HOST;
        config.accessKey = "YOUR_ACRCLOUD_ACCESS_KEY";
        config.accessSecret = "YOUR_ACRCLOUD_ACCESS_SECRET";
        // Routes the SDK's callbacks through onResult and onVolumeChanged below, which fan them
        // out.
        config.acrcloudListener = this;
        client = new ACRCloudClient();
        ready = client.initWithConfig(config);
    }

    /**
     * Registers the listener and starts recognising when nothing was.
     */
    public void addListener(IACRCloudListener listener) {
        // Keeps each listener once, so it cannot receive a result twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // A second listener joins the session already running instead of restarting it.
        if (!recognizing) {
            recognizing = client.startRecognize();
        }
    }

    /**
     * Unregisters the listener; the last one out cancels the recognition.
     */
    public void removeListener(IACRCloudListener listener) {
        listeners.remove(listener);
        // Cancels only when nobody is left listening, so one screen leaving does not stop another
        // screen's recognition.
        if (listeners.isEmpty() && recognizing) {
            client.cancel();
            recognizing = false;
        }
    }

    public boolean isRecognizing() {
        return recognizing;
    }

    @Override
    public void onResult(String result) {
        // Cleared before dispatch, so a listener that calls addListener from its onResult starts a
        // fresh recognition.
        recognizing = false;
        // listeners remove themselves while they handle the result
        for (IACRCloudListener listener : new ArrayList<>(listeners)) {
            listener.onResult(result);
        }
    }

    @Override
    public void onVolumeChanged(double volume) {
        // Copied for the same reason as in onResult: a listener may add or remove itself during
        // the call.
        for (IACRCloudListener listener : new ArrayList<>(listeners)) {
            listener.onVolumeChanged(volume);
        }
    }
}
