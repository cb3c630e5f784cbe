package ru.pelraro.woof.controller.contacts;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Singleton NameFormatter whose contacts source is the ContactsComponent singleton.
 */
public final class NameFormatters extends NameFormatter {
    private static NameFormatters instance;
    private boolean waitingForAfterInject_;
    private Context context_;

    private NameFormatters(Context context) {
        this.waitingForAfterInject_ = true;
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    /**
     * Same creation path as the other singletons here: build and finish directly when a_2.Ay() is
     * true, otherwise return the cached instance or create through f.e.
     */
    public static NameFormatters getInstance_(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            final NameFormatters nameFormatters_ = createInstance_(context);
            nameFormatters_.afterInject_();
            return nameFormatters_;
        }
        synchronized (NameFormatters.class) {
            if (instance != null) {
                return instance;
            }
        }
        return org.androidannotations.api.f.e(new Callable<NameFormatters>() {
            @Override
            public NameFormatters call() {
                final NameFormatters nameFormatters_ = createInstance_(context);
                nameFormatters_.afterInject_();
                return nameFormatters_;
            }
        });
    }

    public static NameFormatters getInstance(final Context context) {
        return getInstance_(context);
    }

    public static NameFormatters createInstance(final Context context) {
        return createInstance_(context);
    }

    public static NameFormatters createInstance_(final Context context) {
        if (NameFormatters.instance != null) {
            return NameFormatters.instance;
        }
        final OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (NameFormatters.class) {
            if (NameFormatters.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previous);
                return NameFormatters.instance;
            }
            final NameFormatters nameFormatters_ = new NameFormatters(context.getApplicationContext());
            NameFormatters.instance = nameFormatters_;
            // createInstance_ rather than getInstance_: the dependency is left unfinished here and
            // is finished by this object's afterInject_, outside the class lock.
            nameFormatters_.contacts = ContactsComponent.createInstance(nameFormatters_.context_);
        }
        OnViewChangedNotifier.replaceNotifier(previous);
        return NameFormatters.instance;
    }

    /**
     * The flag makes this run once. It also finishes ContactsComponent, whose own flag stops a
     * second initialization if it was already finished elsewhere.
     */
    public void afterInject_() {
        if (this.waitingForAfterInject_) {
            this.waitingForAfterInject_ = false;
            ((ContactsComponent) this.contacts).afterInject_();
        }
    }
}
