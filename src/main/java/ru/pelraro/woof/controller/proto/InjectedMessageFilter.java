/*
 * Builds a MessageFilter and fills its api, profiles, recents and chatFilter fields from their own
 * factories with the given context. afterInject_ must come after createInstance, since it casts
 * each field to its concrete class and forwards afterInject_ to it.
 */
package ru.pelraro.woof.controller.proto;

import android.content.Context;

import ru.pelraro.woof.chat.CachedMessageExpiry;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.recents.RecentsDao;

public final class InjectedMessageFilter extends MessageFilter {

    private Context context_;

    private InjectedMessageFilter(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    /**
     * Each call returns a new filter, and the context passed in is kept as given, not swapped for
     * the application context.
     */
    public static InjectedMessageFilter createInstance(Context context) {
        InjectedMessageFilter instance = new InjectedMessageFilter(context);
        instance.init_();
        return instance;
    }

    private void init_() {
        api = WimController.createInstance(context_);
        profiles = SingletonProfileStore.createInstance(context_);
        recents = RecentsDao.getInstance(context_);
        chatFilter = CachedMessageExpiry.getInstance(context_);
    }

    public final void afterInject_() {
        ((WimController)api).afterInject_();
        ((SingletonProfileStore)profiles).afterInject_();
        ((RecentsDao)recents).afterInject_();
        ((CachedMessageExpiry)chatFilter).afterInject_();
    }

}
