/*
 * Keeps the current Profile in memory, stores it in preferences and tells subscribers after each
 * save. saveProfile works in order: updateProfile swaps the profile and may push credentials to
 * the protocol's network, then the preference is written or cleared, then listeners hear the
 * change. getProfile and updateProfile share the object's lock.
 */
package ru.pelraro.woof.controller.profile;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.storage.PreferenceStore;

public class ProfileStore {

    ProtoClient protocol;

    PreferenceStore settings;

    private Profile profile;
    private final Broadcaster<ProfileListener> listeners = new ListenerList<ProfileListener>(ProfileListener.class);

    final synchronized void updateProfile(Profile profile) {
        // The session gets the current credentials again whenever the signed-in account changes
        boolean isChanged = !(this.profile != null && (profile == null || this.profile.credentials == profile.credentials));
        this.profile = profile;
        if (isChanged) {
            ProtoClient client = this.protocol;
            // Nothing is pushed while the client has no network object or no credentials.
            if (client.wimNetwork != null) {
                Credentials credentials = client.getCredentials();
                if (credentials != null) {
                    client.wimNetwork.updateCredentials(credentials);
                }
            }
        }
    }

    public final synchronized Profile getProfile() {
        return this.profile;
    }

    public final void saveProfile(Profile profile) {
        updateProfile(profile);
        if (profile == null) {
            settings.editor.clear().apply();
        } else {
            settings.editor.putString("PROFILE", settings.gson.toJson(profile)).apply();
        }
        notifyListeners(profile);
    }

    void notifyListeners(Profile profile) {
        listeners.getProxy().onProfileChanged(profile);
    }

    public interface ProfileListener {
        void onProfileChanged(Profile profile);
    }

    public Subscription addListener(ProfileListener listener) {
        return listeners.subscribe(listener);
    }
}
