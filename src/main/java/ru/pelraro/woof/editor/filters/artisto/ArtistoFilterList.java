/*
 * Holds the style list fetched from the remote list endpoint and notifies FilterChangeListeners at
 * the end of every reload that does not fail, whether it fetched or reused the stored list. The
 * array reference is written and read under the object's lock, so readers always see one whole
 * array, and lastLoadTime is volatile. networkProvider must be assigned before reload is called.
 */
package ru.pelraro.woof.editor.filters.artisto;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.controller.network.EventSource;
import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.editor.filters.FilterChangeListener;
import ru.pelraro.woof.editor.filters.FilterList;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.Logger;

public class ArtistoFilterList implements FilterList {

    /**
     * Six hours; within this window a reload reuses the stored styles, provided the array is not
     * empty.
     */
    private static final long CACHE_DURATION = TimeUnit.HOURS.toMillis(6);

    /**
     * Starts empty, so getFilters returns an empty list and the first reload always fetches.
     */
    private Filter[] styles = new ArtistoFilter.Style[0];
    private Gson gson = new Gson();
    private volatile long lastLoadTime;
    private Broadcaster<FilterChangeListener> eventDispatcher = new ListenerList<>(FilterChangeListener.class);

    @Override
    public final Subscription addListener(FilterChangeListener listener) {
        return eventDispatcher.subscribe(listener);
    }

    @Override
    public final List<Filter> getFilters() {
        final Filter[] stylesCache;
        synchronized (this) {
            stylesCache = styles;
        }
        return stylesCache.length == 0 ? Collections.<Filter>emptyList() : Arrays.asList(stylesCache);
    }

    @Override
    public void reload() {
        try {
            Response response = null;

            final Filter[] stylesCache;
            synchronized (this) {
                stylesCache = styles;
            }

            // Example: after a fetch of 12 styles at time T, a reload at T + 5 h only notifies; at
            // T + 7 h it fetches again.
            if (lastLoadTime + CACHE_DURATION > System.currentTimeMillis() && stylesCache.length != 0) {
                notifyListeners(); // just return the old value
            } else {
                final String url = HttpUrl.parse("https://api.videofilter.example/videofilter/list")
                        .newBuilder()
                        .addQueryParameter("client", "icq")
                        .addQueryParameter("mp", "android")
                        .build().toString();
                final Request request = new Request.Builder()
                        .url(url)
                        .method("GET", null)
                        .build();
                try {
                    response = networkProvider.client.newCall(request).execute();

                    final String styleJson = response.body().string();
                    final ArtistoFilter filterInfo = gson.fromJson(styleJson, ArtistoFilter.class);

                    // Checked before assignment, so an empty or missing list leaves the previous
                    // styles and lastLoadTime unchanged and notifies no one.
                    if (filterInfo.icq_styles_all.length == 0) {
                        throw new IllegalStateException("filter list can't bu empty");
                    }

                    synchronized (this) {
                        styles = filterInfo.icq_styles_all;
                    }

                    // Set only after the new array is stored, so the window counts from a
                    // successful fetch.
                    lastLoadTime = System.currentTimeMillis();

                    notifyListeners();
                } finally {
                    // Closes the body on every path once a response exists, including parse
                    // failures.
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, whether network, parse or empty list, ends here with a log and no
            // notification.
            Logger.logError(AppFeature.MISC, e.getMessage(), e);
        }
    }

    void notifyListeners() {
        eventDispatcher.getProxy().onChanged();
    }

    HttpClientProvider networkProvider;

    EventSource settingsController;
}
