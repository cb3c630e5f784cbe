/*
 * A subclass that keeps the context passed to create and builds a new list on each call; the
 * inherited constructor still inserts both actions. afterInject_ is static and has an empty body,
 * so calling it changes nothing.
 */
package ru.pelraro.woof.screen.recent;

import android.content.Context;

public final class SharingInviteList_ extends SharingInviteList {

    private Context context_;

    private SharingInviteList_(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public final static SharingInviteList_ create(Context context) {
        return new SharingInviteList_(context);
    }

    public static void afterInject_() {
    }

}
