package ru.pelraro.woof.events;

import android.content.Context;
import android.util.Log;

import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.UpdateManagerListener;
import net.hockeyapp.android.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.woof.controller.network.HostOverride;

/**
 * Watches for a forced update. When the first listener comes (the main activity starting), the
 * update service is asked for newer builds; one of them marked mandatory makes the status active.
 */
public class EventRegistry {
    /** Keeps the watch going while registered. */
    public interface EventListener {
    }

    /** The update service; o.hostOverride points it elsewhere, as every host of the app. */
    static final String UPDATE_SERVER = "https://sdk.hockeyapp.net/";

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
            // the app id is the update service's setting, the manifest's net.hockeyapp.android.appIdentifier
            UpdateManager.registerForBackground(context, HostOverride.rewrite(UPDATE_SERVER), Util.getAppIdentifier(context), new UpdateManagerListener() {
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
