/*
 * Base of every search. Subclasses implement search and report through deliver, which forwards the
 * results to each registered SearchListener through the broadcaster's proxy. After destroy has set
 * cancelled, deliver drops results, including late responses to requests sent earlier.
 */
package ru.pelraro.woof.search.lookup;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;

public abstract class SearchTask {
    public final Broadcaster<SearchListener> searchListeners = new ListenerList(SearchListener.class);
    /**
     * Checked by deliver, and by loops in subclasses so they can stop early.
     */
    final AtomicBoolean cancelled = new AtomicBoolean(false);

    public void destroy() {
        this.cancelled.set(true);
    }

    final void deliver(int request, SearchResults results) {
        // Checked at delivery time, so a response that arrives after destroy reaches no listener.
        if (!this.cancelled.get()) {
            this.searchListeners.getProxy().onResults(request, results);
        }
    }

    public abstract void search(int i, String str);
}
