/*
 * Hands out one shared PreferenceStore built from the application context of whatever Context is
 * passed in. getInstance returns the cached instance once it is set; on the first call it replaces
 * the OnViewChangedNotifier with null during construction and restores the previous notifier
 * afterwards.
 */
package ru.pelraro.woof.controller.storage;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingletonPreferenceStore extends PreferenceStore {
    private static SingletonPreferenceStore instance;
    public boolean waitingForAfterInject_ = true;

    private Context context_;

    public static SingletonPreferenceStore getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        OnViewChangedNotifier tmpScope_ = OnViewChangedNotifier.replaceNotifier(null);
        synchronized(SingletonPreferenceStore.class) {
            SingletonPreferenceStore instance_ = new SingletonPreferenceStore(context.getApplicationContext());
            instance = instance_;
        }
        OnViewChangedNotifier.replaceNotifier(tmpScope_);
        return instance;
    }

    private SingletonPreferenceStore(Context context) {
        super(context);
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }
}
