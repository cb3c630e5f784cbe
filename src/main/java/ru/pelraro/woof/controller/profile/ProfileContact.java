/*
 * Shows the current user as a UiContact, reading the profile from profileStore on each call; with
 * no profile, each getter returns an empty string.
 */
package ru.pelraro.woof.controller.profile;

import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.dao.UiContact;

public class ProfileContact extends UiContact {

    AvatarLoader avatarLoader;

    ProfileStore profileStore;

    /**
     * ProfileContactListener compares this value with a new profile's avatar expression to decide
     * on a refresh.
     */
    String lastAvatarExpression = "";

    @Override
    public final String getKey() {
        Profile profile = profileStore.getProfile();
        return profile == null ? "" : profile.credentials.getLogin();
    }

    @Override
    public final String getName() {
        Profile profile = profileStore.getProfile();
        return profile == null ? "" : profile.nickname;
    }

    @Override
    public final String getSortKey() {
        Profile profile = profileStore.getProfile();
        return profile == null || profile.avatarExpression == null ? "" : profile.avatarExpression;
    }

}
