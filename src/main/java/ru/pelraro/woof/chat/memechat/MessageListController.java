package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.EnumSet;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.ChatAdapterListener;
import ru.pelraro.woof.adapter.DelegatingDataSource;
import ru.pelraro.woof.adapter.IdentifiedDataSource;
import ru.pelraro.woof.adapter.ItemAdapter;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.ViewFactory;
import ru.pelraro.woof.chat.message.ChatFileMessage;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.chat.message.ChatStickerMessage;
import ru.pelraro.woof.chat.message.ChatVideoMessage;
import ru.pelraro.woof.chat.message.MessageType;
import ru.pelraro.woof.dao.UiContact;

/**
 * The chat screen's message list: the contact's history (MemeChatAdapter) shown in a RecyclerView
 * with one message view per message type (a telechat message gets the telechat row whatever its
 * type), the taps of the rows handed to the screen's MessageActionListener, and the height tracker
 * whose content height MemeChatScreen's layout manager reads. The tracker counts only the messages
 * newer than the read position the list opened at.
 */
final class MessageListController {

    /** The message types with a row view of their own; see bind. */
    static final EnumSet<MessageType> SHOWN_TYPES = EnumSet.of(MessageType.TEXT, MessageType.SYSTEM,
            MessageType.TELECHAT, MessageType.BINARY, MessageType.STICKER, MessageType.IMAGE, MessageType.VIDEO,
            MessageType.GIF, MessageType.PTS, MessageType.SNAP_IMAGE, MessageType.SNAP_VIDEO, MessageType.URL_SNIP,
            MessageType.SNAP_STUB);

    final MemeChatAdapter messages;
    final MessageHeightTracker layoutMeasurer;

    private final Context context;
    private final ChatPosition initialPosition;
    private final ViewCallbacks callbacks = new ViewCallbacks();
    private ItemAdapter adapter;
    private MessageActionListener actionListener;
    private MessageListCallback listCallback;
    private RecyclerView recyclerView;
    private Subscription positionSubscription;

    private final RecyclerView.OnScrollListener oldestShownListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // The layout is reversed: the last adapter position is the oldest message.
            int last = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
            int count = messages.getItemCount();
            if (listCallback != null && count > 0 && last == count - 1) {
                listCallback.onOldestMessageShown(messages.getItem(last));
            }
        }
    };

    MessageListController(Context context, MemeChatAdapter messages, MessageHeightTracker layoutMeasurer,
                          ChatPosition initialPosition) {
        this.context = context;
        this.messages = messages;
        this.layoutMeasurer = layoutMeasurer;
        this.initialPosition = initialPosition;
    }

    void bind(UiContact contact, RecyclerView view, MessageActionListener listener, MessageListCallback callback) {
        messages.contact = contact;
        layoutMeasurer.chatId = contact.getKey();
        layoutMeasurer.setBoundMessage(null);
        actionListener = listener;
        listCallback = callback;
        recyclerView = view;
        if (initialPosition != null && initialPosition.messageId != 0L) {
            positionSubscription = messages.subscribe(new ChatAdapterListener<ChatMessage>() {
                @Override
                public void onInvalidated() {
                    applyInitialPosition();
                }
            });
        }
        view.addOnScrollListener(oldestShownListener);

        AdapterBuilder.ItemBuilder<MessageView, ChatMessage> rows = new AdapterBuilder().builder();
        rows.setSource(new MessageSource(messages));
        rows.setBinder(new ItemDecorator());
        rows.addFactory(MessageType.TEXT.ordinal(), new ViewFactory<MessageView>() {
            @Override
            public MessageView createView(ViewGroup parent) {
                return TextMessageView_.createTextMessageView(context, callbacks);
            }
        });
        rows.addFactory(MessageType.SYSTEM.ordinal(), new ViewFactory<MessageView>() {
            @Override
            public MessageView createView(ViewGroup parent) {
                return SystemMessageView_.createSystemMessageView(context);
            }
        });
        rows.addFactory(MessageType.TELECHAT.ordinal(), new ViewFactory<MessageView>() {
            @Override
            public MessageView createView(ViewGroup parent) {
                return TelechatMessageView_.createTelechatMessageView(context, callbacks);
            }
        });
        rows.addFactory(MessageType.BINARY.ordinal(), new ViewFactory<MessageView>() {
            @Override
            public MessageView createView(ViewGroup parent) {
                return BinaryMessageView_.create(context, callbacks);
            }
        });
        rows.addFactory(MessageType.STICKER.ordinal(), new ViewFactory<MessageView>() {
            @Override
            public MessageView createView(ViewGroup parent) {
                return StickerMessageView_.createStickerMessageView(context, callbacks);
            }
        });
        rows.addFactory(MessageType.IMAGE.ordinal(), new ViewFactory<MessageView>() {
            @Override
            public MessageView createView(ViewGroup parent) {
                return ImageMessageView_.build(context, callbacks);
            }
        });
        rows.addFactory(MessageType.VIDEO.ordinal(), new ViewFactory<MessageView>() {
            @Override
            public MessageView createView(ViewGroup parent) {
                return VideoMessageView_.create(context, callbacks);
            }
        });
        rows.addFactory(MessageType.GIF.ordinal(), new ViewFactory<MessageView>() {
            @Override
            public MessageView createView(ViewGroup parent) {
                return GifMessageView_.build(context, callbacks);
            }
        });
        rows.addFactory(MessageType.PTS.ordinal(), new ViewFactory<MessageView>() {
            @Override
            public MessageView createView(ViewGroup parent) {
                return PtsMessageView_.build(context, callbacks);
            }
        });
        rows.addFactory(MessageType.SNAP_IMAGE.ordinal(), new ViewFactory<MessageView>() {
            @Override
            public MessageView createView(ViewGroup parent) {
                return SnapImageMessageView_.build(context, callbacks);
            }
        });
        rows.addFactory(MessageType.SNAP_VIDEO.ordinal(), new ViewFactory<MessageView>() {
            @Override
            public MessageView createView(ViewGroup parent) {
                return SnapVideoMessageView_.build(context, callbacks);
            }
        });
        rows.addFactory(MessageType.URL_SNIP.ordinal(), new ViewFactory<MessageView>() {
            @Override
            public MessageView createView(ViewGroup parent) {
                return UrlSnipMessageView_.create(context, callbacks);
            }
        });
        rows.addFactory(MessageType.SNAP_STUB.ordinal(), new ViewFactory<MessageView>() {
            @Override
            public MessageView createView(ViewGroup parent) {
                return SnapStubMessageView_.build(context, callbacks);
            }
        });
        rows.addFactory(MessageType.UNKNOWN.ordinal(), new ViewFactory<MessageView>() {
            @Override
            public MessageView createView(ViewGroup parent) {
                return UnknownMessageView_.createUnknownMessageView(context);
            }
        });
        adapter = rows.attach().build();
    }

    RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * The message the list opened at (the read position) bounds the tracked content height once it
     * is in the loaded history; only the first load that holds it counts.
     */
    private void applyInitialPosition() {
        for (int i = 0; i < messages.getItemCount(); i++) {
            ChatMessage message = messages.getItem(i);
            if (message.getServerId() == initialPosition.messageId) {
                layoutMeasurer.setBoundMessage(message);
                positionSubscription.unregister();
                positionSubscription = null;
                return;
            }
        }
    }

    void destroy() {
        if (positionSubscription != null) {
            positionSubscription.unregister();
            positionSubscription = null;
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(oldestShownListener);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        layoutMeasurer.setBoundMessage(null);
        actionListener = null;
        listCallback = null;
    }

    /**
     * The history with the ids and view types the adapter asks for.
     */
    static final class MessageSource extends DelegatingDataSource<ChatMessage>
            implements IdentifiedDataSource<ChatMessage> {

        MessageSource(MemeChatAdapter messages) {
            super(messages);
        }

        @Override
        public long getItemId(ChatMessage message) {
            return message.getId();
        }

        /** A type without a row view of its own gets the fallback row (UnknownMessageView). */
        @Override
        public int getItemViewType(ChatMessage message) {
            MessageType type = message.isTelechat() ? MessageType.TELECHAT : message.getType();
            return SHOWN_TYPES.contains(type) ? type.ordinal() : MessageType.UNKNOWN.ordinal();
        }
    }

    /**
     * The callbacks the message views are built with, passed on to the screen's listener (none
     * after destroy).
     */
    private final class ViewCallbacks implements MessageViewParams, MessageViewOptions {
        @Override
        public void onMessageClicked(ChatMessage message) {
            if (actionListener != null) actionListener.onMessageClick(message);
        }

        /** What a row's avatar or sender name reports. */
        @Override
        public void onMessageLongClicked(ChatMessage message) {
            if (actionListener != null) actionListener.onSenderClick(message);
        }

        /** What a long press on a row reports. */
        @Override
        public void onMessageAction(ChatMessage message) {
            if (actionListener != null) actionListener.onMessageLongClick(message);
        }

        @Override
        public boolean shouldOpenUrl(String url) {
            return actionListener != null && actionListener.onLinkClick(url);
        }

        @Override
        public void onMessageBounds(ChatFileMessage message, Rect messageBounds) {
            if (actionListener != null) actionListener.onFileClick(message, messageBounds);
        }

        @Override
        public void onMessageBounds(ChatPhotoMessage message, Rect messageBounds) {
            if (actionListener != null) actionListener.onPhotoClick(message, messageBounds);
        }

        @Override
        public void onMessageBounds(ChatVideoMessage message, Rect messageBounds) {
            if (actionListener != null) actionListener.onVideoClick(message, messageBounds);
        }

        @Override
        public void onMediaClick(ChatStickerMessage message, Rect bounds) {
            if (actionListener != null) actionListener.onStickerClick(message, bounds);
        }

        @Override
        public void onMediaClick(ChatFileMessage message, Rect bounds) {
            if (actionListener != null) actionListener.onFileClick(message, bounds);
        }
    }
}
