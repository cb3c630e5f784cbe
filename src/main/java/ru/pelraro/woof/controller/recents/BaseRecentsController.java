/*
 * Keeps a list screen of UiRecent items in step with recentsStore. A refresh runs on attach and
 * again each time recentsStore reports loaded recents, until onDetached unregisters that
 * subscription.
 */
package ru.pelraro.woof.controller.recents;

import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.util.ContactsHelper;

public class BaseRecentsController extends BaseListScreen<UiRecent> {
    public RecentsController recentsStore;
    public ContactsHelper recentsList;
    public RecentsSorter sorter;
    public RecentsFilter filter;

    private CompositeSubscription eventListeners = new CompositeSubscription();

    @Override
    protected final void onAttached() {
        refresh();

        eventListeners.add(recentsStore.addListener(new RecentsController.RecentsLoaderListener() {
            @Override
            public void onRecentsLoaded() {
                refresh();
            }
        }));
    }

    @Override
    protected final void onDetached() {
        super.onDetached();
        eventListeners.unregister();
    }

    protected RecentsFilter getFilter() {
        return filter;
    }


    /**
     * The steps run in a fixed order: borrow a LoadResult from recentsList, let recentsStore fill
     * it through getFilter, sort it, then publish, which hands it back to recentsList after
     * setAll.
     */
    void refresh() {
        final LoadResult<UiRecent> loadResult = recentsList.obtain();
        recentsStore.loadRecents(loadResult, getFilter());
        sorter.sortRecents(loadResult);
        publish(loadResult);
    }

    void publish(LoadResult<UiRecent> loadResult) {
        setAll(loadResult);
        recentsList.recycle(loadResult);
    }
}
