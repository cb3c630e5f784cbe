/*
 * Lazily creates a shared store from the application context and gives it its MaskPreferences
 * right after construction. The package-private waitingForAfterInject_ flag is never read here;
 * MaskControllerSingleton.afterInject_ clears it.
 */
package ru.pelraro.woof.controller.masks;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

import org.androidannotations.api.a_2;

public final class MasksStore
        extends MasksStorage
{
    private static MasksStore instance;
    private Context context_;
    boolean waitingForAfterInject_ = true;

    private MasksStore(Context context)
    {
        a_2.Az();
        this.context_ = context;
    }

    public static MasksStore getInstance(Context context)
    {
        MasksStore result;
        // An existing store is returned without locking. Notifier handling matches
        // MaskControllerSingleton.buildInstance.
        if (instance != null) {
            result = instance;
        } else {
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (MasksStore.class)
            {
                MasksStore created = new MasksStore(context.getApplicationContext());
                instance = created;
                created.preferences = new MaskPreferences(created.context_);
            }
            OnViewChangedNotifier.replaceNotifier(previous);
            result = instance;
        }
        return result;
    }
}
