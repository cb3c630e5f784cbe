/*
 * Builds a LocationFinder that has the platform location service and the given context, and
 * overrides fetchLocation so the inherited lookup is wrapped in a Callable and handed to a_2.a.
 */
package ru.pelraro.woof.editor;

import android.content.Context;
import android.location.LocationManager;

import java.util.concurrent.Callable;

public final class AsyncLocationFinder extends LocationFinder
{
    private Context context_;

    private AsyncLocationFinder(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    /**
     * The constructor is private, so this is the only way to get an instance. It sets
     * locationManager and context on the parent, which the permission checks and
     * findLastKnownLocation read.
     */
    public static AsyncLocationFinder create(Context context) {
        AsyncLocationFinder instance_ = new AsyncLocationFinder(context);
        instance_.locationManager = ((LocationManager) instance_.context_.getSystemService(Context.LOCATION_SERVICE));
        instance_.context = instance_.context_;
        return instance_;
    }

    @Override
    public final void fetchLocation(final LocationCallback callback) {
        // The Callable returns null, so the result reaches the caller only through the callback.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public Object call() {
                AsyncLocationFinder.super.fetchLocation(callback);
                return null;
            }
        },"",0,"","",true));
    }

}
