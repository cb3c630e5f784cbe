/*
 * Keeps ChatSearch.lastLocation in step with location updates. A new fix replaces the stored one,
 * and unavailability sets it to null, so later searches go out without coordinates.
 */
package ru.pelraro.woof.search.lookup;

import android.location.Location;

import ru.pelraro.woof.editor.LocationCallback;

public final class ChatSearchLocation implements LocationCallback {
    final ChatSearch chatSearch;

    public ChatSearchLocation(ChatSearch chatSearch) {
        this.chatSearch = chatSearch;
    }

    @Override
    public final void onLocationUnavailable() {
        this.chatSearch.lastLocation.set(null);
    }

    @Override
    public final void onLocationChanged(Location location) {
        this.chatSearch.lastLocation.set(location);
    }
}
