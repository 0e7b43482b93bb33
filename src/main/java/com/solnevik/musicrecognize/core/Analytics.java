package com.solnevik.musicrecognize.core;

import android.app.Activity;
import android.text.TextUtils;

import com.tendcloud.tenddata.TCAgent;
import com.solnevik.musicrecognize.core.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

// TalkingData 事件上报封装类
public class Analytics {

    private static final String TAG = "Analytics";

    /**
     * This list is never persisted and is not synchronized, so reportOnce only deduplicates within
     * this process until clearEvents is called.
     */
    private static List<String> reportedEvents = new ArrayList<>();

    public static void clearEvents() {
        reportedEvents.clear();
    }

    public static void addEvent(String event) {
        reportedEvents.add(event);
    }

    public static boolean hasEvent(String event) {
        return reportedEvents.contains(event);
    }

    public static void onResume(Activity activity) {
        TCAgent.onResume(activity);
    }

    /**
     * report the event if it has not been reported yet since the list was last cleared.
     */
    public static void reportOnce(String event, String... tags) {
        // The bare event name is stored, not the tagged one, so calls with different tags still
        // count as the same event. The event is recorded only after reportEvent returns.
        if (!hasEvent(event)) {
            reportEvent(event, null, tags);
            addEvent(event);
        }
    }

    public static void onPause(Activity activity) {
        TCAgent.onPause(activity);
    }

    /**
     * @param event  the event name
     * @param label  optional label, passed on only when not null
     * @param tags   appended to the event name, each after a ".". Empty tags and tags
     *               prefixed with "non-report" are left out of the reported name.
     */
    public static void reportEvent(String event, String label, String... tags) {

        try {
            // Only the event name is trimmed. A null event throws here, and the catch below
            // swallows the exception.
            StringBuilder builder = new StringBuilder(event.trim());
            if (tags != null) {
                for (int i = 0; i < tags.length; i++) {
                    // For example, event "play" with tags "a", "" and "non-report-x" is reported
                    // as "play.a".
                    if (!TextUtils.isEmpty(tags[i]) && !tags[i].startsWith("non-report")) {
                        builder.append(".").append(tags[i]);
                    }
                }
            }

            if (label == null) {
                TCAgent.onEvent(AppContext.getAppContext(), builder.toString());
            } else {
                TCAgent.onEvent(AppContext.getAppContext(), builder.toString(), label);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
