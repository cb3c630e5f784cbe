/*
 * Bundles a pager's data source, page factory and page binder with the listeners told when the
 * current page is bound.
 */
package ru.pelraro.woof.pager;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;

public final class PagerConfig<T> {
    final PageDataSource<T> dataSource;
    final PageFactory<T> pageFactory;
    final PageBinder<T> pageBinder;

    public PagerConfig(PageDataSource<T> dataSource, PageFactory<T> pageFactory, PageBinder<T> pageBinder) {
        this.dataSource = dataSource;
        this.pageFactory = pageFactory;
        this.pageBinder = pageBinder;
    }

    public PagerConfig(PageDataSource<T> dataSource, PageFactory<T> pageFactory) {
        // Falls back to a binder that only sets the page's bound data.
        this(dataSource, pageFactory, new DefaultPageBinder<T>());
    }

    /**
     * PagerEngine.dispatchPageBound broadcasts onPageBound to these subscribers through the proxy.
     */
    final Broadcaster<PageBoundListener<T>> pageListeners = new ListenerList(PageBoundListener.class);
    public final Subscription subscribe(PageBoundListener<T> listener) {
        return pageListeners.subscribe(listener);
    }
}
