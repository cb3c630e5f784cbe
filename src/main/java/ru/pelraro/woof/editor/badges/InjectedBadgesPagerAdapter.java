/*
 * Builds a BadgeSelector whose list follows a BadgeCollection. After setup, each update replaces
 * the list with the EMPTY placeholder followed by all loaded badges, then notifies the pager.
 */
package ru.pelraro.woof.editor.badges;

import android.content.Context;

public final class InjectedBadgesPagerAdapter extends BadgeSelector {
    private Context context_;

    /**
     * badgeStore is set before afterInject_, which must run next, as InjectedBadgesPagerAdapterCallable
     * does.
     */
    public static InjectedBadgesPagerAdapter getInstance(Context context) {
        InjectedBadgesPagerAdapter instance = new InjectedBadgesPagerAdapter(context);
        instance.badgeStore = BadgesServiceInjector.create(instance.context_);
        return instance;
    }

    private InjectedBadgesPagerAdapter(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public final void afterInject_() {
        ((BadgesServiceInjector) badgeStore).afterInject_();
        subscription = badgeStore.addUpdateListener(new BadgeCollection.BadgesUpdateListener() {
            @Override
            public final void onBadgesUpdated() {
                data.clear();
                // EMPTY goes first, so index 0 is always the no-badge page.
                data.add(Badge.EMPTY);
                data.addAll(badgeStore.getBadges());
                notifyDataSetChanged();
            }
        });
    }
}
