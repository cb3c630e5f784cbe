package ru.pelraro.voip2;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-scope stand-in for loading the vendor's native VoIP library (not in the tree): under
 * Robolectric the engine is ShadowVoipImpl2, so there is nothing to load and loading succeeds.
 */
@Implements(value = LibLoader2.class, isInAndroidSdk = false)
public class ShadowLibLoader2 {
    @Implementation
    protected static boolean LoadLibrary(String libName, Context appContext) {
        return true;
    }
}
