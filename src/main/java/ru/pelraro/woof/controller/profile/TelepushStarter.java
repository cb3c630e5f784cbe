/*
 * Starts TelepushFetchService_ with the protocol's next fetch URL and the user's login. It first
 * checks, in order, device connectivity, a loaded profile, the protocol connection and a non-empty
 * fetch URL; the first failed check logs its reason and returns. Network, session and profile
 * listeners all call it, so it may run many times. protocol, networkMonitor, profileStore and
 * context must be set first.
 */
package ru.pelraro.woof.controller.profile;

import android.content.Context;
import android.text.TextUtils;

import life.o.TelepushFetchService_;

import ru.pelraro.debug.AppSettings;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.controller.network.EventSource;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.util.Logger;

public class TelepushStarter {

    public ProtoClient protocol;

    public EventSource networkMonitor;

    public ProfileStore profileStore;

    Context context;

    // Starts the background fetch service once network, profile and session are all available
    void startTelepush() {
        Logger.logPush("Starting telepush...");
        if (!networkMonitor.isConnected()) {
            Logger.logPush("Cancel: Network is down");
            return;
        }
        Profile profile = profileStore.getProfile();
        if (profile == null) {
            Logger.logPush("Cancel: Profile is missing");
            return;
        }
        if (!protocol.isConnected()) {
            Logger.logPush("Cancel: wim is not connected");
            return;
        }
        // Read directly from wimNetwork, after the connection check above has passed.
        String nextFetchUrl = protocol.wimNetwork.nextFetchUrl;
        if (TextUtils.isEmpty(nextFetchUrl)) {
            Logger.logPush("Cancel: no fetch URL");
            return;
        }
        // The service receives the fetch URL, the login as UIN, the PUSH feature flag as DEBUG and
        // a fixed user-agent prefix, with the action ACTION_RUN_WITH_CREDENTIALS.
        TelepushFetchService_.builder(context)
                .extra("FETCH_URL", nextFetchUrl)
                .extra("UIN", profile.credentials.getLogin())
                .extra("DEBUG", AppSettings.getInstance().isFeatureEnabled(AppFeature.PUSH))
                .extra("USER_AGENT_PREFIX", "BG-olife_Android/1.0")
                .action("ACTION_RUN_WITH_CREDENTIALS")
                .start();
        Logger.logPush("Telepush is started");
    }
}
