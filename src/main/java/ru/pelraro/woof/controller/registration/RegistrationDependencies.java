/*
 * Package-private holder of the context, navigator, protocol client and profile store used during
 * registration; a subclass's factory sets the fields.
 */
package ru.pelraro.woof.controller.registration;

import android.content.Context;

import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.proto.ProtoClient;

class RegistrationDependencies {
    Context context;
    RegistrationNavigator contactsController;
    ProtoClient protocolController;
    ProfileStore profileController;
}
