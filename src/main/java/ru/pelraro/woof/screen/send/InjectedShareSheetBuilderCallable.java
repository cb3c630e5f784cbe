/*
 * When called, creates an InjectedShareSheetBuilder for the stored context and runs createInjected
 * then afterInject_ in that order, so the returned builder is ready for createSheet.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;

import java.util.concurrent.Callable;

public final class InjectedShareSheetBuilderCallable implements Callable {
    final Context context;

    public InjectedShareSheetBuilderCallable(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() {
        InjectedShareSheetBuilder injectedShareSheetBuilder = InjectedShareSheetBuilder.createInjected(this.context);
        injectedShareSheetBuilder.afterInject_();
        return injectedShareSheetBuilder;
    }
}
