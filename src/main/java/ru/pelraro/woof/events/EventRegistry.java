package ru.pelraro.woof.events;

import android.content.Context;
import android.util.Log;

import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.UpdateManagerListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches for a forced update. When the first listener comes (the main activity starting), the
 * update service is asked for newer builds; one of them marked mandatory makes the status active.
 */
public class EventRegistry {
    /** Keeps the watch going while registered. */
    public interface EventListener {
    }

    /** The update service's id of this app. */
    static final String APP_ID = "YOUR_APP_ID";

    public final Context context;
    public final EventStatus status = new EventStatus();
    private final List<EventListener> listeners = new ArrayList<>();

    public EventRegistry(Context context) {
        this.context = context;
    }

    public final void addListener(EventListener listener) {
        listeners.add(listener);
        if (listeners.size() == 1) {
            checkForUpdate();
        }
    }

    public final void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    void checkForUpdate() {
        try {
            UpdateManager.registerForBackground(context, APP_ID, new UpdateManagerListener() {
                @Override
                public void onUpdateAvailable(JSONArray data, String url) {
                    onUpdateFound(data, url);
                }
            });
        } catch (IllegalArgumentException e) {
            // The app id is not set up in this build, so there is nothing to ask.
            Log.w("EventRegistry", "Update check skipped: " + e.getMessage());
        }
    }

    /**
     * data lists the builds newer than the installed one; any of them marked mandatory forces the
     * update.
     */
    final void onUpdateFound(JSONArray data, String url) {
        boolean mandatory = false;
        for (int i = 0; i < data.length(); i++) {
            JSONObject version = data.optJSONObject(i);
            mandatory |= version != null && version.optBoolean("mandatory");
        }
        status.json = data.toString();
        status.url = url;
        status.active = mandatory;
    }
}
