/*
 * Finds the most accurate last-known location across the device's location providers and reports
 * it through a LocationCallback. requestLocation checks fine-location permission and calls
 * onLocationUnavailable when it is missing. Otherwise fetchLocation runs findLastKnownLocation and
 * reports either a Location or unavailability. The lookup needs context and locationManager to be
 * set beforehand. It keeps its best accuracy so far in an instance field, so lookups running at
 * the same time on one instance share that field.
 */
package ru.pelraro.woof.editor;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.PermissionUtils;

public class LocationFinder {

    Context context;

    LocationManager locationManager;

    /**
     * Passed to Criteria.setCostAllowed on every lookup. It is volatile, so a change made from
     * another thread is seen by the next lookup.
     */
    public volatile boolean costAllowed = true;

    /**
     * Reset at the start of each lookup; holds the best (lowest) accuracy value seen so far in
     * that lookup.
     */
    private int lastAccuracy = -1;

    public final void requestLocation(final LocationCallback callback) {
        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.logInfo(AppFeature.EDITOR, "Location permission denied");
            callback.onLocationUnavailable();
        } else {
            fetchLocation(callback);
        }
    }

    /**
     * Package-private so a subclass can change how it runs. requestLocation reaches it only after
     * the permission check passes.
     */
    void fetchLocation(LocationCallback callback) {
        final Location mLocation = findLastKnownLocation();
        if (mLocation == null) {
            callback.onLocationUnavailable();
        } else {
            callback.onLocationChanged(mLocation);
        }
    }

    public final Location findLastKnownLocation() {
        Location mLocation = null;
        lastAccuracy = -1;
        try {
            final List<String> providers;
            // Permission is checked again because findLastKnownLocation is public and can be
            // called without requestLocation. Without permission the provider list is empty and
            // null is returned.
            if(!PermissionUtils.hasPermission(context,  Manifest.permission.ACCESS_FINE_LOCATION)) {
                providers = Collections.emptyList();
            } else {
            Criteria criteria = new Criteria();
            criteria.setCostAllowed(costAllowed);
                // Passing false lists providers whether or not they are enabled. A null list is
                // treated as empty, and a non-null list is copied before the loop.
                final List<String> permissionSafeProviders = locationManager.getProviders(criteria, false);
                providers = permissionSafeProviders == null ? Collections.<String>emptyList()
                        : new ArrayList<String>(permissionSafeProviders);
            }

            for (String provider: providers) {
                final Location newLocation = locationManager.getLastKnownLocation(provider);
                final LocationProvider locationProvider = locationManager.getProvider(provider);
                // Providers with no stored fix, or that getProvider returns null for, are skipped.
                if (newLocation != null && locationProvider != null) {
                    // Example: providers with accuracy 2, then 1, then 1. The first sets
                    // lastAccuracy to 2 (it was -1), the second to 1 (lower), and the third ties,
                    // so it replaces the second. A later provider with 2 would be ignored.
                    final int accuracy = locationProvider.getAccuracy();
                    boolean hasBetterAccuracy = false;
                    // a provider with the same or a lower (finer) accuracy value replaces the current location
                    if (lastAccuracy == accuracy) {
                        hasBetterAccuracy = true;
                    } else if (lastAccuracy == -1 || accuracy < lastAccuracy) {
                        Logger.logInfo(AppFeature.EDITOR, "New accuracy obtained: {}", accuracy);
                        hasBetterAccuracy = true;
                    }
                    if (hasBetterAccuracy) {
                        lastAccuracy = accuracy;
                        mLocation = newLocation;
                        Logger.logInfo(AppFeature.EDITOR, "New mLocation set {}", newLocation);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is reported and swallowed. The best location found before it is still
            // returned, or null if none was found.
            ErrorReporter.report(e);
        }
        return mLocation;
    }
}
