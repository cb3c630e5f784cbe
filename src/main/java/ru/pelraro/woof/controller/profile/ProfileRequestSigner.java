/*
 * Supplies RequestSigner's inputs from the current profile's credentials and the client name from
 * clientInfo. With no profile, the token and session key are null and the offset is 0; a null
 * token makes sign return the URL unchanged.
 */
package ru.pelraro.woof.controller.profile;

import ru.pelraro.woof.controller.proto.WimContextImpl;

public class ProfileRequestSigner extends RequestSigner {

    ProfileStore profileStore;

    WimContextImpl clientInfo;

    @Override
    public final String getToken() {
        Profile profile = profileStore.getProfile();
        return profile != null ? profile.credentials.getToken() : null;
    }

    @Override
    public final String getClientKey() {
        return clientInfo.getClientName();
    }

    @Override
    public final long getTimeOffset() {
        Profile profile = profileStore.getProfile();
        return profile != null ? profile.credentials.getHostTimeOffset() : 0;
    }

    @Override
    public final String getSessionKey() {
        Profile profile = profileStore.getProfile();
        return profile != null ? profile.credentials.getSessionKey() : null;
    }
}
