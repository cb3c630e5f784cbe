/*
 * Lazily creates one shared PreviewBuilder subclass, bound to the application context, using
 * double-checked locking on a volatile field. The current view-change notifier is swapped out
 * while the instance is created and restored afterwards.
 */
package ru.pelraro.woof.controller.transfer;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SnapComponents extends PreviewBuilder {

    private static volatile SnapComponents instance;

    boolean waitingForAfterInject_ = true;
    private Context context_;

    private SnapComponents(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static SnapComponents getInstance(Context context) {
        // Fast path, taken without locking once the instance is published.
        if (instance != null) {
            return instance;
        } else {
            OnViewChangedNotifier saveCurrentScope = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (SnapComponents.class) {
                if (instance == null) {
                    // The application context is stored so the shared instance does not keep a
                    // caller's Activity alive.
                    SnapComponents created = new SnapComponents(context.getApplicationContext());
                    // Copies the context into the inherited field that buildPreview reads.
                    created.context = created.context_;
                    instance = created;
                }
            }
            OnViewChangedNotifier.replaceNotifier(saveCurrentScope);
            return instance;
        }
    }

}
