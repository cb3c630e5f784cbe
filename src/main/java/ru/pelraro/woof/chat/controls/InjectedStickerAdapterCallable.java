/*
 * Defers building a sticker adapter: each call creates a fresh InjectedStickerAdapter from the
 * stored context and runs afterInject_ on it before returning it, so callers get a fully prepared
 * adapter.
 */
package ru.pelraro.woof.chat.controls;

import android.content.Context;

import java.util.concurrent.Callable;

final class InjectedStickerAdapterCallable implements Callable<InjectedStickerAdapter> {
    final Context context;

    InjectedStickerAdapterCallable(Context context) {
        this.context = context;
    }

    @Override
    public final InjectedStickerAdapter call() {
        InjectedStickerAdapter injectedStickerAdapter = InjectedStickerAdapter.create(context);
        injectedStickerAdapter.afterInject_();
        return injectedStickerAdapter;
    }
 }
