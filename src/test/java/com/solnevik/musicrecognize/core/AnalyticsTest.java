/*
 * Checks that analytics events reach the TCAgent log tag in the expected "onEvent" form. Each test
 * starts from a fresh process state and an empty log. Its events are read back from Robolectric's
 * ShadowLog, so what is asserted is the exact text logged.
 */
package com.solnevik.musicrecognize.core;

import static org.junit.Assert.assertEquals;

import com.solnevik.musicrecognize.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Events reach TalkingData's agent (its stand-in logs them under TCAgent). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        // Clears logs of earlier tests, so events only ever holds this test's calls.
        ShadowLog.clear();
    }

    /**
     * Keeps only messages starting with "onEvent", in the order they were logged.
     */
    private static List<String> events() {
        return ShadowLog.getLogsForTag("TCAgent").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("onEvent")).collect(Collectors.toList());
    }

    @Test
    public void reportEventJoinsTheTagsToReportAndPassesTheLabel() {
        // Null and empty tags and a tag starting with "non-report" are dropped, leaving "play.a".
        Analytics.reportEvent("play", null, "a", "", "non-report-x");
        // The event name is trimmed, a null tag is skipped, and the label is appended as
        // label=song.
        Analytics.reportEvent(" share ", "song", "b", null);
        // A null event name reports nothing.
        Analytics.reportEvent(null, null, "c");
        assertEquals(List.of("onEvent play.a", "onEvent share.b label=song"), events());
    }

    @Test
    public void reportOnceReportsAnEventOnlyOnceWhateverItsTags() {
        // The second "open" is not reported even though its tag differs; "close" without tags is
        // logged as "onEvent close".
        Analytics.reportOnce("open", "x");
        Analytics.reportOnce("open", "y");
        Analytics.reportOnce("close");
        assertEquals(List.of("onEvent open.x", "onEvent close"), events());
    }
}
