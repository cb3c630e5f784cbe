package ru.pelraro.woof.statistics;

import static org.junit.Assert.assertEquals;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A stat sent through St reaches Flurry under the event name that its interfaces make. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlurryStatisticsTest.RecordingFlurryAgent.class)
public class FlurryStatisticsTest {

    /** Test helper: what the app hands to FlurryAgent, as "name {params}". */
    @Implements(FlurryAgent.class)
    public static class RecordingFlurryAgent {
        static final List<String> events = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String name) {
            events.add(name);
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String name, Map<String, String> params) {
            events.add(name + " " + new TreeMap<>(params));
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }
    }

    @Before
    public void forgetEvents() {
        RecordingFlurryAgent.events.clear();
    }

    @Test
    public void maskUseReachesFlurryWithItsParams() {
        St.send(Statistics.Camera.class).maskUse("dog", true);

        assertEquals(Collections.singletonList("Camera_maskUse {BySwipe=true, Name=dog}"), RecordingFlurryAgent.events);
    }

    /** Default's empty name leaves the method alone; a deferred stat goes out only when sent; null values are dropped. */
    @Test
    public void namingDeferringAndNullParams() {
        St.send(Statistics.Default.class).shareTo(null);
        DeferredStat stat = St.defer(Statistics.Chat.class).sentPts();
        assertEquals(Collections.singletonList("shareTo {}"), RecordingFlurryAgent.events);

        stat.send();
        assertEquals("Chat_sentPts", RecordingFlurryAgent.events.get(1));
    }
}
