/*
 * Sends one search query to every registered SearchTask, along with a request id that rises on
 * each dispatch. A non-empty query waits 500 ms after the last call before it is sent, and an
 * empty one is sent at once. attachSearcher must run before search, and destroy unsubscribes,
 * tears down and clears the tasks.
 */
package ru.pelraro.woof.search;

import android.os.CountDownTimer;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.search.lookup.ChatSearch;
import ru.pelraro.woof.search.lookup.ContactSearch;
import ru.pelraro.woof.search.lookup.LocalContactSearch;
import ru.pelraro.woof.search.lookup.NickSearch;
import ru.pelraro.woof.search.lookup.SearchListener;
import ru.pelraro.woof.search.lookup.SearchTask;

public class SearchController {
  private CountDownTimer debounceTimer;
  /**
   * Incremented on every dispatch, including empty queries, and passed to each task with the
   * query.
   */
  private int requestId;

  private boolean initialized;
  final List<SearchTask> searchers = new ArrayList<SearchTask>();
  private final List<Subscription> subscriptions = new ArrayList<Subscription>();

  LocalContactSearch recentsSearch;
  ContactSearch contactsSearch;
  ChatSearch chatsSearch;
  NickSearch messageSearch;

  public void search(final String query) {
    if (!initialized) {
      throw new IllegalStateException("Search controller not initialized");
    }

    if (debounceTimer != null) {
      // Cancelling the pending timer means typing "a", "ab", "abc" within 500 ms sends only "abc".
      // An empty query also drops a pending one.
      debounceTimer.cancel();
    }

    if (TextUtils.isEmpty(query)) {
      dispatchQuery(query);
    } else {
      // non-empty queries are debounced
      debounceTimer = new CountDownTimer(500L, 500L) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
          dispatchQuery(query);
        }
      };
      debounceTimer.start();
    }
  }

  void dispatchQuery(String query) {
    requestId++;

    for (SearchTask task : searchers) {
      task.search(requestId, query);
    }
  }

  /**
   * Subscribes the listener to each task already in searchers, so the tasks must be added first.
   * An empty list still sets initialized.
   */
  public void attachSearcher(SearchListener listener) {
    for (SearchTask task : searchers) {
      this.subscriptions.add(task.searchListeners.subscribe(listener));
    }
    initialized = true;
  }

  public void destroy() {
    for (Subscription subscription : subscriptions) {
      subscription.unregister();
    }

    for (SearchTask task : searchers) {
      task.destroy();
    }

    searchers.clear();
    // From here on, search throws again until attachSearcher runs.
    initialized = false;
  }
}
