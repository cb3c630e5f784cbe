/*
 * Builds one holder lazily, creating each of its five controllers from the application context
 * while holding the class lock. Its overrides of initWim and stopComponents do not do the work in
 * place; each wraps the base-class method in a Callable and hands it to a_2.a as a task tagged
 * "DAO".
 */
package ru.pelraro.woof.controller;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.chatjoin.AppStorage;

public final class ComponentHolderInstance extends ComponentHolder {
    private Context context_;
    private static volatile ComponentHolderInstance INSTANCE;

    public static ComponentHolderInstance getInstance(Context context) {
        ComponentHolderInstance localInstance;
        // INSTANCE is volatile and set only after the controllers are assigned, so a thread reading
        // it without the lock sees a fully built instance.
        if (INSTANCE != null) {
            localInstance = INSTANCE;
        } else {
            // The current notifier is swapped for null while the controllers are built and put
            // back afterwards, even when another thread already built the instance.
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            // Only the first call to take the lock while INSTANCE is null builds the holder
            // and its controllers.
            synchronized (ComponentHolderInstance.class) {
                if (INSTANCE == null) {
                // The application context is kept rather than the caller's, so the long-lived
                // holder does not hold on to an activity.
                localInstance = new ComponentHolderInstance(context.getApplicationContext());
                localInstance.mediaController = SnapDaoController.createInstance(localInstance.context_);

                localInstance.contactsController = ContactsComponent.getInstance(localInstance.context_);

                localInstance.recentsController = RecentsDao.getInstance(localInstance.context_);

                localInstance.wimController = WimController.createInstance(localInstance.context_);

                localInstance.statsController = AppStorage.getInstance(localInstance.context_);

                localInstance.context = localInstance.context_;
                INSTANCE = localInstance;
                }
            }
            OnViewChangedNotifier.replaceNotifier(previous);
            // Read again after the lock so a thread that lost the race returns the instance the
            // winner published.
            localInstance = INSTANCE;
        }
        return localInstance;

    }

    private ComponentHolderInstance(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }


    public boolean waitingForAfterInject_ = true;

    // Runs on the serial "DAO" background executor
    @Override
    public final void initWim() {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public final Object call() {
                // The qualified super call reaches ComponentHolder.initWim; calling initWim() here
                // would re-enter this override and queue itself again.
                ComponentHolderInstance.super.initWim();
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    /**
     * Same hand-off as initWim, with the same "DAO" tag, for the stop calls.
     */
    @Override
    public final void stopComponents() {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public final Object call() {
                ComponentHolderInstance.super.stopComponents();
                return null;
            }
        }, "", 0, "", "DAO", true));
    }
}
