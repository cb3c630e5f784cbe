/*
 * Holds the registration collaborators and answers two questions about the stored profile. The
 * fields are filled by a subclass's builder, and profileController must be set before either check
 * runs.
 */
package ru.pelraro.woof.controller.registration;

import android.text.TextUtils;

import ru.pelraro.woof.controller.profile.ProfileStore;

public class RegistrationBase {
    ProfileStore profileController;
    public RegistrationController registrationSettings;
    RegistrationDependencies registrationDependencies;
    public RegistrationNavigator contactsController;
    public RegistrationPersistentState persistentState;

    public final boolean hasNoProfile() {
        return profileController.getProfile() == null;
    }

    /**
     * True only when a profile exists but its avatar expression or nickname is null or empty. With
     * no profile it is false, a case hasNoProfile covers.
     */
    public final boolean isProfileIncomplete() {
        return profileController.getProfile() != null &&
                (TextUtils.isEmpty(profileController.getProfile().avatarExpression) ||
                        TextUtils.isEmpty(profileController.getProfile().nickname));
    }
}
