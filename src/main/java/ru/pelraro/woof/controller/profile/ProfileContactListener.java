/*
 * Refreshes the contact's avatar when a non-null profile arrives whose avatar expression differs
 * from lastAvatarExpression; a null profile or an unchanged expression does nothing.
 */
package ru.pelraro.woof.controller.profile;

final class ProfileContactListener implements ProfileStore.ProfileListener {
    final ProfileContact contact;

    ProfileContactListener(ProfileContact contact) {
        this.contact = contact;
    }

    @Override
    public final void onProfileChanged(Profile profile) {
        if (profile != null && !contact.lastAvatarExpression.equals(profile.avatarExpression)) {
            contact.avatarLoader.refresh(contact);
        }
    }
}
