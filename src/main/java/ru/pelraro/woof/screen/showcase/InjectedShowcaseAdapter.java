/*
 * ShowcaseAdapter subclass whose constructor fills listPool and chatRepository from the given
 * context. Their afterInject_ calls are made later by InjectedShowcaseController.afterInject_, not
 * here.
 */
package ru.pelraro.woof.screen.showcase;

import android.content.Context;

import ru.pelraro.woof.chatjoin.AppStorage;
import ru.pelraro.woof.util.ContactsProvider;

public final class InjectedShowcaseAdapter extends ShowcaseAdapter {

    Context context;

    InjectedShowcaseAdapter(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
        init_();
    }

    private void init_() {
        Context context_ = context;
        {
            listPool = ContactsProvider.createInstance(context_);
            chatRepository = AppStorage.createInstance(context_);
        }
    }

}
