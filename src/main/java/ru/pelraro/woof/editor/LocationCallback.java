/*
 * Receives the outcome of a location lookup: either a Location, or notice that none is available.
 */
package ru.pelraro.woof.editor;

import android.location.Location;

public interface LocationCallback {

    void onLocationUnavailable();

    void onLocationChanged(Location mLocation);
}
