/*
 * Builds the invite screen parts, then finishes their collaborators in afterInject_. create only
 * wires the fields, and afterInject_ must follow it to start the cache, the loader's data source
 * and the thread pool.
 */
package ru.pelraro.woof.screen.invite;

import android.content.Context;

import ru.pelraro.util.concurrency.ThreadPool_;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.util.ContactsProvider;

public final class InjectedInviteScreen extends InviteScreenParts {
    private Context context_;

    private InjectedInviteScreen(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static InjectedInviteScreen create(Context context_) {
        InjectedInviteScreen factory = new InjectedInviteScreen(context_);
        factory.contactsList = InjectedInviteContactsList.create(factory.context_);
        factory.threadPool = ThreadPool_.getInstanceWithoutAfterInject_(factory.context_);
        return factory;
    }

    /**
     * Assumes contactsList came from InjectedInviteContactsList.create, since the casts below fail
     * on any other list or loader type.
     */
    public void afterInject_() {
        InjectedInviteContactsList list = (InjectedInviteContactsList) contactsList;
        ((ContactsProvider) list.contactsCache).afterInject_();
        BackgroundContactsLoader loader = (BackgroundContactsLoader) list.loader;
        // The loader is a singleton, so this flag stops its data source from being started again
        // each time a screen is built.
        if (loader.waitingForAfterInject_) {
            loader.waitingForAfterInject_ = false;
            ((SynchronizedDaoManager) loader.dataSource).afterInject_();
        }
        ((ThreadPool_)threadPool).afterInject_();
    }
}
