/*
 * Pages one at a time through the image-like messages of one contact's history, with position -1
 * as a placeholder before the first message. onAttach subscribes to the ChatHistoryManager and
 * replays the current history through the same listener. Each history change fills messageList,
 * then filters it to images, videos, GIFs and image or GIF URL snippets. On the first change that
 * contains currentMessage, it moves currentIndex onto that message. advance and retreat shift
 * currentIndex, and the item accessors read relative to it.
 */
package ru.pelraro.woof.chat;

import com.google.common.base.Predicate;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.MessageType;
import ru.pelraro.woof.dao.MediaContentType;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.controller.proto.ChatListener;
import ru.pelraro.woof.dao.UiContact;

class ChatMessagePager extends MessageCursor {

    /**
     * Returned for index -1, the start position before any message is located.
     */
    private final ChatPageItem placeholderItem = new EmptyItem();

    ChatHistoryManager messageStore;

    final LoadResult<ChatMessage> messageList = new LoadResult<>();

    UiContact contact;

    ChatMessage currentMessage;

    /**
     * Starts at -1, so hasPrevious is false and currentItem gives the placeholder until the focus
     * step finds currentMessage.
     */
    int currentIndex = -1;
    /**
     * Set once currentMessage is found, so later history changes do not move the reader back to
     * it.
     */
    boolean initialFocusDone;
    private Subscription subscription;

    /**
     * Deleted media is rejected first, even when the type would otherwise match.
     */
    final Predicate<ChatMessage> imageFilter = new Predicate<ChatMessage>() {
        @Override
        public final boolean apply(ChatMessage message) {
            if (MediaContentType.isDeleted(message.media.type)) {
                return false;
            } else if (message.getType() == MessageType.IMAGE
                    || message.getType() == MessageType.VIDEO
                    || message.getType() == MessageType.SNAP_VIDEO
                    || message.getType() == MessageType.SNAP_IMAGE
                    || message.getType() == MessageType.GIF) {
                return true;
            } else {
                boolean isImage = false;
                if (message.getType() == MessageType.URL_SNIP) {
                    // URL_SNIP messages are cast to ChatPhotoMessage for their content type, and
                    // only "image" and "gif" pass.
                    final String snipType = ((ChatPhotoMessage) message).getContentType();
                    if ("image".equals(snipType)
                            || "gif".equals(snipType)) {
                        isImage = true;
                    }
                }
                return isImage;
            }
        }
    };

    public final Object nextObject() {
        return nextItem();
    }

    public final Object previousObject() {
        return previousItem();
    }

    public final Object currentObject() {
        return currentItem();
    }

    @Override
    public final void onAttach() {
        super.onAttach();

        subscription = messageStore.addListener(storeListener);
        // Replays the current history at once, so the pager fills without waiting for the next
        // change.
        storeListener.onHistoryChanged(contact, messageStore.getHistory(contact));
    }

    @Override
    public final void onDetach() {
        if (subscription != null) {
            subscription.unregister();
            subscription = null;
        }
    }

    private final ChatHistoryManager.HistoryListener storeListener = new ChatHistoryManager.HistoryListener() {
        @Override
        public final void onHistoryChanged(UiContact chatContact, ChatListener list) {
            // Changes for other contacts are ignored.
            if (UiContact.isSameContact(chatContact, contact)) {
                // The listener writes the history into messageList before the filter narrows it,
                // so these two calls must stay in this order.
                list.onChanged(messageList);
                messageList.filter(imageFilter);
                if (!initialFocusDone) {
                    // If currentMessage is not in the filtered list yet, indexOf gives -1 and the
                    // check repeats on the next change.
                    final int newIndex = messageList.indexOf(currentMessage);
                    // one-time position check
                    if (newIndex >= 0) {
                        initialFocusDone = true;
                        currentIndex = newIndex;
                    }
                }
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public boolean hasPrevious() {
        return currentIndex - 1 >= 0;
    }

    @Override
    public boolean hasNext() {
        // For example, with 3 messages, index 1 has a next item and index 2 does not.
        return currentIndex + 1 < messageList.size;
    }

    public boolean isReady() {
        return true;
    }

    @Override
    public void retreat() {
        // Decrements before the range check. Reaching -1 lands on the placeholder, and anything
        // below that throws.
        currentIndex--;
        checkIndex(currentIndex);
    }

    @Override
    public void advance() {
        currentIndex++;
        checkIndex(currentIndex);
    }

    @Override
    public ChatPageItem currentItem() {
        return itemAt(currentIndex);
    }

    @Override
    public ChatPageItem previousItem() {
        return itemAt(currentIndex - 1);
    }

    @Override
    public ChatPageItem nextItem() {
        return itemAt(currentIndex + 1);
    }

    /**
     * Index -1 maps to placeholderItem. Other values are read from messageList after the range
     * check.
     */
    private ChatPageItem itemAt(int index) {
        checkIndex(index);
        return (index == -1) ? placeholderItem : messageList.get(index);
    }

    private void checkIndex(int index) {
        // The check accepts values from -1 through size.
        if ((index < -1) || (index > messageList.size)) {
            throw new IllegalStateException("Index out of range");
        }
    }

    public int getCount() {
        return messageList.size;
    }

    @Override
    public int indexOf(ChatMessage item) {
        // A null item maps to the selectedIndex inherited from MessageCursor instead of a list
        // lookup.
        return item == null ? selectedIndex : messageList.indexOf(item);
    }
}
