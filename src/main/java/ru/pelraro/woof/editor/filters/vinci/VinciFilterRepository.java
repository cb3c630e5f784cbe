package ru.pelraro.woof.editor.filters.vinci;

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
import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.editor.filters.FilterChangeListener;
import ru.pelraro.woof.editor.filters.FilterList;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.Logger;

/**
 * The photo filters offered by the remote filter service. The list is kept for six hours, like the
 * video styles; reload notifies the listeners in both cases.
 */
public class VinciFilterRepository implements FilterList {

    static final String BASE_URL = "https://api.photofilter.example/vinci/";
    private static final long CACHE_DURATION = TimeUnit.HOURS.toMillis(6);

    private Filter[] filters = new VinciFilter[0];
    private final Gson gson = new Gson();
    private volatile long lastLoadTime;
    private final Broadcaster<FilterChangeListener> eventDispatcher = new ListenerList<>(FilterChangeListener.class);

    HttpClientProvider networkProvider;

    @Override
    public final Subscription addListener(FilterChangeListener listener) {
        return eventDispatcher.subscribe(listener);
    }

    @Override
    public final List<Filter> getFilters() {
        final Filter[] current;
        synchronized (this) {
            current = filters;
        }
        return current.length == 0 ? Collections.<Filter>emptyList() : Arrays.asList(current);
    }

    /**
     * Blocks on the network when the list is stale; a failed or empty answer keeps the old list.
     */
    @Override
    public void reload() {
        if (lastLoadTime + CACHE_DURATION > System.currentTimeMillis() && getFilters().size() != 0) {
            notifyListeners();
            return;
        }
        final String url = HttpUrl.parse(BASE_URL + "list").newBuilder()
                .addQueryParameter("client", "icq")
                .addQueryParameter("mp", "android")
                .build().toString();
        final Request request = new Request.Builder().url(url).method("GET", null).build();
        Response response = null;
        try {
            response = networkProvider.client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IllegalStateException("bad response: " + response.code());
            }
            final VinciFilter.FilterListResponse list =
                    gson.fromJson(response.body().string(), VinciFilter.FilterListResponse.class);
            if (list == null || list.filters == null || list.filters.length == 0) {
                throw new IllegalStateException("filter list can't be empty");
            }
            synchronized (this) {
                filters = list.filters;
            }
            lastLoadTime = System.currentTimeMillis();
            notifyListeners();
        } catch (Exception e) {
            Logger.logError(AppFeature.EDITOR, e.getMessage(), e);
        } finally {
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }

    void notifyListeners() {
        eventDispatcher.getProxy().onChanged();
    }
}
