/*
 * Builds a PackTabsAdapter bound to a context. create constructs it and runs init_, which fills
 * listPool with a ContactsProvider made from that context. afterInject_ then forwards to that
 * provider, so it belongs after create.
 */
package ru.pelraro.woof.chat.controls;

import android.content.Context;

import ru.pelraro.woof.util.ContactsProvider;

public final class InjectedPackTabsAdapter extends PackTabsAdapter {
    private Context context_;

    private InjectedPackTabsAdapter(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static InjectedPackTabsAdapter create(Context context) {
        InjectedPackTabsAdapter injectedPackTabsAdapter = new InjectedPackTabsAdapter(context);
        injectedPackTabsAdapter.init_();
        return injectedPackTabsAdapter;
    }

    public final void afterInject_() {
        ((ContactsProvider) listPool).afterInject_();
    }

    private void init_() {
        listPool = ContactsProvider.createInstance(context_);
    }
}
