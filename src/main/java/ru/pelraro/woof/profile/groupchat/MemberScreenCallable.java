/*
 * Builds a ready member list screen for the stored context: it calls
 * MemberListScreenBuilder.create, then afterInject_, and returns the result.
 */
package ru.pelraro.woof.profile.groupchat;

import android.content.Context;

import java.util.concurrent.Callable;

final class MemberScreenCallable implements Callable {
    final Context context;

    MemberScreenCallable(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() {
        MemberListScreenBuilder instance = MemberListScreenBuilder.create(this.context);
        instance.afterInject_();
        return instance;
    }
}
