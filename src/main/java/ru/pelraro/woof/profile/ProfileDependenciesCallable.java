/*
 * Wraps creation of a ProfileDependenciesImpl in a Callable. Each call builds a new instance from
 * the stored Context and runs its afterInject_ before returning it.
 */
package ru.pelraro.woof.profile;

import android.content.Context;

import java.util.concurrent.Callable;

final class ProfileDependenciesCallable
    implements Callable<ProfileDependenciesImpl>
{

    final Context context;

    ProfileDependenciesCallable(Context context) {
        this.context = context;
    }

    @Override
    public final ProfileDependenciesImpl call() {
        ProfileDependenciesImpl instance = ProfileDependenciesImpl.create(context);
        instance.afterInject_();
        return instance;
    }

}
