/*
 * Keeps a chat screen's list in step with one contact's message history and hides telechat
 * messages that count as seen. Attaching with a contact set registers a history listener and a
 * message-kind listener, then applies the current history; detaching unregisters both. The first
 * non-empty update fills the items directly, marks seen messages, filters them out and invalidates
 * the whole list. Later updates load the new history into a pooled list, filter it, diff it
 * against the shown items, and replay the differences as per-row inserts, removals and payload
 * changes.
 */
package ru.pelraro.woof.chat.memechat;

import android.support.v7.util.BatchingListUpdateCallback;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.adapter.DataSourceObserver;
import ru.pelraro.woof.chat.ChatBase;
import ru.pelraro.woof.chat.ChatHistoryManager;
import ru.pelraro.woof.chat.MessageFilter;
import ru.pelraro.woof.chat.MessageKindListener;
import ru.pelraro.woof.chat.MessageType;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.proto.ChatListener;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.ContactsHelper;

public class MemeChatAdapter extends BaseListScreen<ChatMessage> {

    /**
     * Every row-change event this adapter emits, from refreshItem or from the diff, carries this
     * same object as its payload.
     */
    private static final Object PAYLOAD_MARKER = new Object();

    ProfileStore profileProvider;
    MessageFilter messageExpiryPolicy;

    private boolean attached;

    UiContact contact;

    ContactsHelper listPool;

    ChatBase messageEvents;

    private boolean initialized;

    Subscription contactSubscription;
    private Subscription messageSubscription;

    /**
     * Filled only during the first applyUpdate and never cleared here, so a message marked seen
     * then stays filtered out of every later update.
     */
    private final Set<ChatMessage> seenMessages = new HashSet<>();

    ChatHistoryManager chatManager;

    private final ChatHistoryManager.HistoryListener contactListener = new ChatHistoryManager.HistoryListener() {
        @Override
        public void onHistoryChanged(UiContact contact, ChatListener list) {
            // The listener hears every contact's history changes and acts only on those whose key
            // matches the shown contact.
            if (contact.getKey().equals(MemeChatAdapter.this.contact.getKey())) {
                applyUpdate(list);
            }
        }
    };

    private void applyUpdate(ChatListener list) {

        // This aliases items itself, not a copy, so changing oldResult below changes what the
        // adapter shows.
        LoadResult<ChatMessage> oldResult = items;

        // initialized becomes true only when the history had at least one item. An empty first
        // history therefore keeps later updates on this full-invalidation branch.
        if (!initialized) {
            list.onChanged(items);

            if (getItemCount() > 0) {
                Profile ownProfile = profileProvider.getProfile();
                // With no own profile, no message is marked seen, yet initialized still becomes
                // true, so the check is never repeated.
                if (ownProfile != null) {
                    long now = System.currentTimeMillis();
                    final int N = getItemCount();
                    for (int i = 0; i < N; i++) {
                        ChatMessage message = getItem(i);
                        // Example: your own telechat message with views 2 is hidden; another
                        // user's telechat message is hidden once isExpiredAt reports it expired at
                        // now; non-telechat messages are never hidden.
                        if (message.media.telechatMessage) {
                            if (ownProfile.isSameUser(message)) {
                                if (message.media.views > 0) {
                                    seenMessages.add(message);
                                }
                            } else {
                                if (MessageFilter.isExpiredAt(message, now)) {
                                    seenMessages.add(message);
                                }
                            }
                        }
                    }
                }
                initialized = true;
            }

            // The filter removes seen messages from items in place before the observer is told to
            // redraw everything.
            oldResult.filter(unseenFilter);
            getObserver().onInvalidated();
        } else {
            // Each list taken from the pool goes back in a finally block, so an exception in the
            // history listener or in the diff does not leak it.
            LoadResult<ChatMessage> callbackResult = listPool.obtain();
            try {
                list.onChanged(callbackResult);
                // The new rows are filtered before diffing, so hidden messages never show up as
                // insertions.
                callbackResult.filter(unseenFilter);

                MessageDiffCallback diffCallback = new MessageDiffCallback(oldResult, callbackResult);
                // Moves are not detected, as the observers take none: a row that moves (a media
                // message whose history id takes it from the pending ones to its place in the
                // history) comes as removed and inserted, so the shown rows keep to the items.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback, false);

                // A snapshot of the old rows is needed because items is overwritten with the new
                // rows before dispatch, while removals and changes must still report the old
                // message objects at their old positions.
                LoadResult<ChatMessage> copy = listPool.obtain();
                try {
                    copy.setAll(oldResult);

                    oldResult.clear();
                    oldResult.addAll(callbackResult);

                    ListUpdateNotifier adapterCallback = new ListUpdateNotifier(copy, items, getObserver());
                    BatchingListUpdateCallback updater = (Object) adapterCallback instanceof BatchingListUpdateCallback ?
                            (BatchingListUpdateCallback) (Object) adapterCallback : new BatchingListUpdateCallback(adapterCallback);

                    ArrayList postponedUpdates = new ArrayList<>();
                    diffResult.dispatchUpdatesTo(updater);
                    // The batching wrapper holds back its last merged event; without this flush
                    // the final run of inserts, removals or changes would never reach the
                    // observer.
                    updater.dispatchLastEvent();
                } finally {
                    listPool.recycle(copy);
                }
            } finally {
                listPool.recycle(callbackResult);
            }
        }
    }

    /**
     * Keeps only messages absent from seenMessages, matched by ChatMessage's equals and hashCode.
     */
    private final com.google.common.base.Predicate<ChatMessage> unseenFilter =
            new com.google.common.base.Predicate<ChatMessage>() {
                @Override
                public boolean apply(ChatMessage input) {
                    return !seenMessages.contains(input);
                }
            };

    private final MessageKindListener messageListener = new MessageKindListener() {
        @Override
        public void onKindChanged(ChatMessage message, int kind) {
            // Only kind TYPE_FOURTH triggers a row refresh; every other kind is ignored.
            if (kind == MessageType.TYPE_FOURTH) {
                refreshItem(message);
            }
        }
    };

    /**
     * Does nothing unless the adapter is attached and has a contact. Listeners are registered
     * before the current history is read, and applyUpdate then applies that history.
     */
    final void subscribe() {
        if (attached && contact != null) {
            contactSubscription = chatManager.addListener(contactListener);
            messageSubscription = messageEvents.addListener(messageListener);

            applyUpdate(chatManager.getHistory(contact));
        }
    }

    @Override
    protected final void onAttached() {
        super.onAttached();

        attached = true;

        subscribe();
    }

    @Override
    protected final void onDetached() {
        super.onDetached();

        attached = false;

        // Unregistering and nulling lets a later onAttached register again. initialized and
        // seenMessages are kept across detach.
        if (this.contactSubscription != null) {
            this.contactSubscription.unregister();
            this.contactSubscription = null;
        }

        if (this.messageSubscription != null) {
            this.messageSubscription.unregister();
            this.messageSubscription = null;
        }
    }

    /**
     * Reports the message's row as changed with the shared payload; no diff and no item lookup
     * happens here.
     */
    void refreshItem(ChatMessage message) {
        getObserver().onItemChangedWithPayload(message, PAYLOAD_MARKER);
    }

    /**
     * Items match only when they are the same ChatMessage object; contents match by equals on
     * their MessageData. So a message whose media data changed is reported as changed, not as
     * removed and reinserted.
     */
    private static final class MessageDiffCallback extends DiffUtil.Callback {

        private final LoadResult<ChatMessage> oldItems;
        private final LoadResult<ChatMessage> newItems;

        MessageDiffCallback(LoadResult<ChatMessage> oldItems, LoadResult<ChatMessage> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public final int getOldListSize() {
            return oldItems.size;
        }

        @Override
        public final int getNewListSize() {
            return newItems.size;
        }

        @Override
        public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition) == newItems.get(newItemPosition);
        }

        @Override
        public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            MessageData oldMessage = oldItems.get(oldItemPosition).media;
            MessageData newMessage = newItems.get(newItemPosition).media;
            return oldMessage.equals(newMessage);
        }

        @Override
        public final Object getChangePayload(int oldItemPosition, int newItemPosition) {
            return PAYLOAD_MARKER;
        }
    }

    /**
     * Turns DiffUtil's position events into observer calls that carry the message objects. Because
     * updates arrive back to front, positions before the current one still hold old rows, so
     * removals and changes read oldItems at the given position.
     */
    private static final class ListUpdateNotifier implements ListUpdateCallback {

        private final LoadResult<ChatMessage> oldItems;
        private final LoadResult<ChatMessage> newItems;
        private final DataSourceObserver<? super ChatMessage> adapterCallback;
        // Row count of the list as updated so far by the dispatched events.
        private int currentSize;

        ListUpdateNotifier(LoadResult<ChatMessage> oldItems, LoadResult<ChatMessage> newItems,
                           DataSourceObserver<? super ChatMessage> adapterCallback) {
            this.oldItems = oldItems;
            this.newItems = newItems;
            this.adapterCallback = adapterCallback;
            this.currentSize = oldItems.size;
        }

        @Override
        public final void onInserted(int position, int count) {
            // Updates come back to front, so rows from position on are already the tail of the
            // new list; the inserted rows sit just before that tail.
            int newPosition = newItems.size - (currentSize - position) - count;
            currentSize += count;
            if (count == 1) {
                adapterCallback.onItemInserted(position, newItems.get(newPosition));
            } else {
                adapterCallback.onRangeInserted(position, newItems.range(newPosition, count));
            }
        }

        @Override
        public final void onRemoved(int position, int count) {
            // Removed rows are absent from the new list, so they are taken from the old snapshot
            // at the same position.
            currentSize -= count;
            if (count == 1) {
                adapterCallback.onItemRemoved(position, oldItems.get(position));
            } else {
                adapterCallback.onRangeRemoved(position, oldItems.range(position, count));
            }
        }

        @Override
        public final void onMoved(int fromPosition, int toPosition) {
        }

        @Override
        public final void onChanged(int position, int count, Object payload) {
            // A single change reports the old message object; a range goes to the observer as a
            // set of the old messages.
            if (count == 1) {
                adapterCallback.onItemChangedWithPayload(oldItems.get(position), PAYLOAD_MARKER);
            } else {
                adapterCallback.onItemsChanged(new HashSet<>(oldItems.range(position, count).getItems()));
            }
        }
    }
}
