/*
 * Subclass of the push service that fills the inherited profile store field from the shared
 * singleton before the base service's onCreate runs.
 */
package ru.pelraro.util.gcm;

import ru.pelraro.woof.controller.profile.SingletonProfileStore;

public final class GcmPushHandleService_ extends PushHandleService
{
    public GcmPushHandleService_()
    {
    }

    @Override
    public final void onCreate()
    {
        profileManager = SingletonProfileStore.getInstance(this);
        super.onCreate();
    }
}
