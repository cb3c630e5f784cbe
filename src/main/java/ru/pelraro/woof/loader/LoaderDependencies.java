/*
 * Holds a shared Gson plus the context, HTTP client provider, media updater and request signer
 * that ProfileLoader.getInstance fills in.
 */
package ru.pelraro.woof.loader;

import android.content.Context;

import com.google.gson.Gson;

import ru.pelraro.woof.MediaMessageUpdater;
import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.controller.profile.ProfileRequestSigner;

class LoaderDependencies {
    static final Gson GSON = new Gson();

    Context context;

    HttpClientProvider settings;

    MediaMessageUpdater session;

    ProfileRequestSigner profileCache;
}
