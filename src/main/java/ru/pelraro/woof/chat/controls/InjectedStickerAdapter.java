/*
 * Builds a StickerBaseAdapter around a context: the constructor keeps the context, and init_ turns
 * it into a ContactsProvider stored in listPool. afterInject_ later forwards to that provider.
 */
package ru.pelraro.woof.chat.controls;

import android.content.Context;

import ru.pelraro.woof.util.ContactsProvider;

public final class InjectedStickerAdapter extends StickerBaseAdapter {
    private Context context_;

    private InjectedStickerAdapter(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    /**
     * init_ runs right after construction so listPool is set; afterInject_ is a separate step, as
     * InjectedStickerAdapterCallable shows.
     */
    public static InjectedStickerAdapter create(Context context) {
        InjectedStickerAdapter injectedStickerAdapter = new InjectedStickerAdapter(context);
        injectedStickerAdapter.init_();
        return injectedStickerAdapter;
    }

    /**
     * listPool is cast back to ContactsProvider; before init_ has run it is still null and this
     * call throws.
     */
    public final void afterInject_() {
        ((ContactsProvider) listPool).afterInject_();
    }

    private void init_() {
        listPool = ContactsProvider.createInstance(context_);
    }
}
