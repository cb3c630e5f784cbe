/*
 * Holds one ContactHistory per contact in a Guava LoadingCache, and creating an entry fills it at
 * once because the ContactHistory constructor calls fillHistory. fillHistory reads stored messages
 * from messageStore and pending rows from the DAO, swaps them into the history's lists under the
 * history's monitor, marks it loaded and calls notifyHistoryChanged, which reaches every
 * HistoryListener. Readers go through fetchMessages or getHistory, which run purgeExpired first,
 * so messages past the serverClock cutoff are dropped from storage and from the cached list.
 * replaceMessage and purgeExpired only touch histories already cached and never create one.
 */
package ru.pelraro.woof.chat;

import com.google.common.base.Predicate;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.controller.proto.ChatListener;
import ru.pelraro.woof.controller.proto.MessageFilter;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.dao.UiContact;

public class ChatHistoryManager {

    /**
     * Listeners receive the key and the history itself as a ChatListener, so they can refill their
     * own list by calling onChanged.
     */
    public interface HistoryListener {

        void onHistoryChanged(UiContact contact, ChatListener history);

    }

    /**
     * None of these five fields is set in this class; each must be assigned before any method that
     * uses it runs, or that call throws NullPointerException.
     */
    ChatMessageStore historyWatcher;

    ContactCache messageStore;

    RecentsController recentsManager;

    MessageFilter serverClock;

    NameFormatter keyResolver;

    private final ListenerList<HistoryListener> listeners = new ListenerList<>(HistoryListener.class);

    /**
     * weakKeys makes the cache compare ContactItem keys by identity and lets an entry go once its
     * key is no longer strongly held, so lookups only hit when keyResolver.getDisplayInfo hands
     * back the same instance; an equal but different instance builds a second history.
     */
    final LoadingCache<ContactItem, ContactHistory> historyCache = CacheBuilder.newBuilder().weakKeys().concurrencyLevel(1).build(new CacheLoader<ContactItem, ContactHistory>() {

        @Override
        public final ContactHistory load(final ContactItem contact) {
            // The constructor calls fillHistory before the new entry is returned to the cache.
            return new ContactHistory(contact);
        }
    });

    public void replaceMessage(final ChatMessage oldMessage, final ChatMessage newMessage) {
        ContactItem key = keyResolver.getDisplayInfo(oldMessage.getContact());
        // If no history is cached for the key nothing is replaced and no listener is told.
        ContactHistory history = this.historyCache.getIfPresent(key);
        if (history != null) {
            // All three lists change under the history's lock, so onChanged cannot see a
            // half-replaced state; listeners are notified after the lock is released.
            synchronized (history) {
                history.visibleMessages.replace(oldMessage, newMessage);
                history.pendingMessages.replace(oldMessage, newMessage);
                history.messages.replace(oldMessage, newMessage);
            }
            notifyHistoryChanged(history);
        }

    }

    public void ensureLoaded(UiContact contact) {
        ContactItem key = keyResolver.getDisplayInfo(contact);
        if (isNotLoaded(key)) {
            try {
                // Blocks until loadHistory's future completes; interruption and failures go to
                // ErrorReporter instead of being thrown, so this can return with the history still
                // unloaded.
                loadHistory(key).get();
            } catch (InterruptedException | ExecutionException e) {
                ErrorReporter.report(e);
            }
        }
    }

    private boolean isNotLoaded(ContactItem contactItem) {
        final ContactHistory history = this.historyCache.getIfPresent(contactItem);
        // True both when no entry exists and when an entry exists but fillHistory has not yet set
        // loaded.
        return history == null || !history.loaded;
    }

    public Future<?> loadHistory(final ContactItem contactItem) {
        // getUnchecked builds a missing entry, and building runs fillHistory, so loaded is
        // expected to be true right after; if not, the mismatch is reported and the method still
        // returns.
        this.historyCache.getUnchecked(contactItem);
        if (isNotLoaded(contactItem)) {
            ErrorReporter.report(new IllegalStateException("Cache is not initialized???"));
        }
        return org.androidannotations.api.a_2.bh(null);
    }

    protected final class ContactHistory implements ChatListener {

        final ContactItem contact;

        /**
         * messages holds stored history, pendingMessages the DAO's pending rows, and
         * visibleMessages every pending message fillHistory has added; all three are guarded by
         * this object's monitor.
         */
        final LoadResult<ChatMessage> messages = new LoadResult<>();

        final LoadResult<ChatMessage> pendingMessages = new LoadResult<>();

        final LoadResult<ChatMessage> visibleMessages = new LoadResult<>();

        /**
         * Written after the lists are filled, outside the lock, and read by isNotLoaded from other
         * threads, hence volatile.
         */
        volatile boolean loaded = false;

        public ContactHistory(final ContactItem displayInfo) {
            this.contact = displayInfo;
            reload();
        }

        public final void reload() {
            fillHistory(this);
        }

        @Override
        public final void onChanged(LoadResult<ChatMessage> list) {
            synchronized (this) {
                list.removeAll(visibleMessages);
                list.addAll(this.pendingMessages);
                list.addAll(this.messages);
            }
        }
    }

    void fillHistory(final ContactHistory contactHistory) {
        // Both reads happen before the lock is taken, so the database work does not hold up
        // readers of this history.
        List<ChatMessage> messages = messageStore.getMessages(contactHistory.contact);
        // Lists.transform returns a lazy view, so each MessageData is converted only when addAll
        // walks it, inside the lock below.
        List<ChatMessage> pendingMessages = Lists.transform(
            historyWatcher.dao.getMessageDataQueries().findPendingByContact(contactHistory.contact.getKey()),
            new MessageDataToChatMessage(historyWatcher));
        synchronized (contactHistory) {
            // messages and pendingMessages are cleared and refilled, while visibleMessages is only
            // appended to.
            contactHistory.messages.clear();
            contactHistory.pendingMessages.clear();
            contactHistory.messages.addAll(messages);
            contactHistory.pendingMessages.addAll(pendingMessages);
            for (int i = 0; i < contactHistory.pendingMessages.size; i++) {
                contactHistory.visibleMessages.add(contactHistory.pendingMessages.get(i));
            }
        }
        // Set only after the lists are filled, so isNotLoaded turns false only for a populated
        // history.
        contactHistory.loaded = true;
        notifyHistoryChanged(contactHistory);
    }

    void notifyHistoryChanged(final ContactHistory contactHistory) {
        this.listeners.getProxy().onHistoryChanged(contactHistory.contact, contactHistory);
    }

    public final void fetchMessages(final UiContact contact, final LoadResult<ChatMessage> loadResult) {
        // Purging first keeps expired messages out of the caller's list; getUnchecked then builds
        // the history if none is cached.
        this.purgeExpired(contact);
        this.historyCache.getUnchecked(keyResolver.getDisplayInfo(contact)).onChanged(loadResult);
    }

    public final ChatListener getHistory(final UiContact user) {
        this.purgeExpired(user);
        return this.historyCache.getUnchecked(keyResolver.getDisplayInfo(user));
    }

    public final ChatMessage getLastMessage(final UiContact chat) {
        ContactHistory chatHistory = this.historyCache.getUnchecked(keyResolver.getDisplayInfo(chat));
        // No purge happens here and the history may be built; returns the first element of
        // messages in the order messageStore gave, or null when empty.
        return chatHistory.messages.isEmpty() ? null : chatHistory.messages.get(0);
    }

    public final void purgeExpired(final UiContact user) {
        // One cutoff serves both the stored rows and the cached list so the two stay in step.
        final long cutoff = serverClock.getCutoffTimestamp();
        UiRecent recent = recentsManager.findRecent(user.getKey());
        // Stored history is cleared only when the contact has a recent entry, while the cached
        // list is pruned whenever a history is cached; no listener is told of the removal.
        if (recent != null) {
            historyWatcher.clearChatHistory(recent, cutoff);
        }
        final ContactHistory presentIfLoaded = this.historyCache.getIfPresent(keyResolver.getDisplayInfo(user));
        if (presentIfLoaded != null) {
            synchronized (presentIfLoaded) {
                presentIfLoaded.messages.removeIf(new Predicate<ChatMessage>() {

                    @Override
                    public final boolean apply(final ChatMessage input) {
                        // Drops the messages isUnread accepts for this cutoff (read and past it), the
                        // rows clearChatHistory deletes. media must be MessageData, or the cast throws.
                        return serverClock.isUnread(input.media, cutoff);
                    }
                });
            }
        }
    }

    public final Subscription addListener(final HistoryListener listener) {
        return this.listeners.subscribe(listener);
    }
}
