package ru.pelraro.woof.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 2: only a newer build marked mandatory arms the forced-update gate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventRegistryTest {

    @Test
    public void mandatoryBuildArmsTheGateOptionalOneDoesNot() throws Exception {
        EventRegistry registry = new EventRegistry(RuntimeEnvironment.getApplication());

        JSONArray optional = new JSONArray("[{\"version\":\"112\",\"mandatory\":false},{\"version\":\"113\"}]");
        registry.onUpdateFound(optional, "https://update.example/app");
        assertFalse(registry.status.active);
        assertEquals(optional.toString(), registry.status.json);

        JSONArray mandatory = new JSONArray("[{\"version\":\"114\"},{\"version\":\"113\",\"mandatory\":true}]");
        registry.onUpdateFound(mandatory, "https://update.example/app");
        assertTrue(registry.status.active);
        assertEquals(mandatory.toString(), registry.status.json);
        assertEquals("https://update.example/app", registry.status.url);
    }
}
