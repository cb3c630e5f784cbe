/*
 * Runs the invite loader's steps off the calling thread and hands results back on the main thread,
 * as one shared instance per process. loadContacts and mergeContacts go through the task path
 * tagged "SHORT_TASK", and fetchPhoneBook through the one tagged "DAO". Because the base
 * loadContacts calls fetchPhoneBook, and its callback calls mergeContacts, each call resolves to
 * these overrides, so the chain hops between those paths. It ends in deliver, which posts the
 * callback to the main looper. getInstance must run before use, because it fills the base class's
 * dataSource and resultsCache.
 */
package ru.pelraro.woof.screen.invite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.contacts.ContactsLoader;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.PhoneContact;
import ru.pelraro.woof.dao.PhoneNumber;
import ru.pelraro.woof.screen.invite.InviteContactsList.Contact2;
import ru.pelraro.woof.search.lookup.ContactEntry;

public final class BackgroundContactsLoader extends InviteContactsLoader {
    private Context context_;

    private BackgroundContactsLoader(Context context1) {
        a_2.Az();
        context_ = context1;
    }

    private static BackgroundContactsLoader instance;

    public static BackgroundContactsLoader getInstance(Context context) {
        // The null check is outside the lock, so two first calls can each reach the lock, where the
        // re-check lets only the first create an instance.
        if (instance != null) {
            return instance;
        }
        // Clears the current view notifier while the instance is built and restores the saved one
        // on both return paths, so nothing built here registers with a notifier that belongs to
        // someone else.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
        synchronized (BackgroundContactsLoader.class) {
            if (BackgroundContactsLoader.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return BackgroundContactsLoader.instance;
            }
            instance = new BackgroundContactsLoader(context.getApplicationContext());
            // dataSource and resultsCache are set inside the lock before the instance is returned,
            // so a caller that gets the instance from the lock path sees both fields filled.
            instance.dataSource = SynchronizedDaoManager.getInstance(instance.context_);
            instance.resultsCache = ru.pelraro.woof.controller.contacts.BackgroundContactsLoader.buildInstance(instance.context_);
        }
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }

    /**
     * Starts true and is cleared by InjectedInviteScreen.afterInject_, so the shared dataSource's
     * afterInject_ runs only for the first screen built on this singleton.
     */
    boolean waitingForAfterInject_ = true;

    @Override
    public void deliver(final Collection<Contact2> contacts, final ResultCallback callback) {
        // Posting to the main looper means onContactsLoaded runs on the main thread, whichever
        // thread mergeContacts finished on.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                BackgroundContactsLoader.super.deliver((contacts), callback);
            }
        });
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void mergeContacts(final List<ContactEntry> results,
                              final List<PhoneContact> phoneContacts, final List<PhoneNumber> phoneNumbers,
                              final ResultCallback callback) {
        // If the check on "SHORT_TASK" passes, the merge runs right here. Otherwise it is wrapped
        // in a Callable and passed to a_2.a with the same tag.
        if (a_2.ai("", "SHORT_TASK")) {
            BackgroundContactsLoader.super.mergeContacts((results), (phoneContacts), (phoneNumbers), (callback));
            return;
        }
        a_2.a(new a_2.b_2(
                new Callable<Object>() {
                    @Override
                    public Object call() {
                        BackgroundContactsLoader.super.mergeContacts((results), (phoneContacts), (phoneNumbers), (callback));
                        return null;
                    }
                }, "", 0, "", "SHORT_TASK", true
        ));
    }

    @Override
    public void loadContacts(final ResultCallback callback) {
        // Same pattern as mergeContacts, so the cache read and clear in the base loadContacts
        // happen in that branch too.
        if (a_2.ai("", "SHORT_TASK")) {
            BackgroundContactsLoader.super.loadContacts((callback));
            return;
        }
        a_2.a(new a_2.b_2(
                new Callable<Object>() {
                    @Override
                    public Object call() {
                        BackgroundContactsLoader.super.loadContacts((callback));
                        return null;
                    }
                }, "", 0, "", "SHORT_TASK", true
        ));
    }

    @Override
    public void fetchPhoneBook(final LoadCallback callback) {
        // Uses the "DAO" tag instead, so the two phone-book queries go through a different path
        // from the merge that follows them.
        if (a_2.ai("", "DAO")) {
            BackgroundContactsLoader.super.fetchPhoneBook((callback));
            return;
        }
        a_2.a(new a_2.b_2(
                new Callable<Object>() {
                    @Override
                    public Object call() {
                        BackgroundContactsLoader.super.fetchPhoneBook((callback));
                        return null;
                    }
                }, "", 0, "", "DAO", true
        ));
    }
}
