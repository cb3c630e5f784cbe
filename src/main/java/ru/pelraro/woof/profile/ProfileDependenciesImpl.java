/*
 * Fills ProfileDependencies from a Context: the constructor's init_ creates snapProvider as a
 * SnapSections_. create only constructs, so afterInject_ must be run afterwards to finish
 * snapProvider, as ProfileDependenciesCallable does.
 */
package ru.pelraro.woof.profile;

import android.content.Context;

import ru.pelraro.woof.screen.snap.SnapSections_;

public final class ProfileDependenciesImpl
    extends ProfileDependencies
{

    private Context context_;

    private ProfileDependenciesImpl(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
        init_();
    }

    public static ProfileDependenciesImpl create(Context context) {
        return new ProfileDependenciesImpl(context);
    }

    private void init_() {
        snapProvider = SnapSections_.create(context_);
    }

    public final void afterInject_() {
        ((SnapSections_) snapProvider).afterInject_();
    }

}
