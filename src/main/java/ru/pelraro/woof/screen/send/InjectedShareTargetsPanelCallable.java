/*
 * When called, creates an InjectedShareTargetsPanel for the stored context and runs createInjected
 * then afterInject_ in that order, returning a presenter whose collaborators are fully set up.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;

import java.util.concurrent.Callable;

public final class InjectedShareTargetsPanelCallable implements Callable {
    final Context context;

    public InjectedShareTargetsPanelCallable(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() {
        InjectedShareTargetsPanel injectedShareTargetsPanel = InjectedShareTargetsPanel.createInjected(this.context);
        injectedShareTargetsPanel.afterInject_();
        return injectedShareTargetsPanel;
    }
}
