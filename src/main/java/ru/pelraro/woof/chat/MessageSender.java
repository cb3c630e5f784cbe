/*
 * Sends chat messages through per-chat FIFO queues, with at most one message in progress per chat.
 * enqueue appends to the chat's MessageQueue and calls processNext only when that queue was empty.
 * processNext sends the head of an idle queue, recorded in inFlight by request id. The head stays
 * until onMessageAcked reports a nonzero history id; onSent then pops it, starts the next message
 * and notifies SentListeners. Failures release the head and retry: a rate limit pauses all chats
 * for RATE_LIMIT_DELAY, status codes retry or discard, and IO errors resend or park in
 * offlineMessages. Shared state is guarded by this monitor.
 */
package ru.pelraro.woof.chat;

import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.request.MessageRequest;
import ru.pelraro.jproto.wim.dto.request.StickerRequest;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.jproto.wim.dto.response.MessageResponse;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.LoadResult;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.controller.network.EventSource;
import ru.pelraro.woof.controller.proto.Identifier;
import ru.pelraro.woof.chat.message.LinkParser;
import ru.pelraro.woof.controller.proto.MessageTypeMapper;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.proto.RateLimitException;
import ru.pelraro.woof.controller.proto.StatusCodeException;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.dao.MediaContentType;
import ru.pelraro.woof.dao.MessageData;

public class MessageSender {
    
    /**
     * One chat's outgoing messages; index 0 is the message being sent or next to send, and
     * inProgress is true while a send runnable owns it.
     */
    protected static final class MessageQueue {
        final LoadResult<ChatMessage> messages = new LoadResult<>();
        boolean inProgress = false;

        /**
         * Returns true when the queue is now empty, telling the caller to drop its map entry.
         */
        public boolean finish(ChatMessage mStart) {
            release(mStart);
            messages.removeItem(mStart);
            return messages.isEmpty();
        }

        /**
         * Throws if the message is not the head, so only the current head can clear inProgress.
         */
        public void release(ChatMessage message) {

            ChatMessage chatMessage = messages.get(0);
            if (chatMessage.equals(message)) {
                inProgress = false;
            } else {
                throw  new IllegalStateException("Messages not equals");
            }
        }

        public boolean isHead(ChatMessage message) {
            return messages.get(0).equals(message);
        }
    }

    /**
     * 30 000 ms. Used as the rate-limit pause and as the retry delay for status errors and
     * responses without a history id.
     */
    private static final long RATE_LIMIT_DELAY = TimeUnit.SECONDS.toMillis(30);

    ProtoClient protoConnection;
    RecentsController recentsController;
    ChatMessageStore chatManager;
    ChatHistoryManager chatStorage;
    MessageTypeMapper typeMapper;
    ThreadPool threadPool;
    NameFormatter chatIdResolver;
    EventSource connectionMonitor;

    /**
     * Keyed by contact key. An entry is removed once its last message is finished or cancelled, so
     * enqueue's empty check shows whether the chat was idle.
     */
    private final Map<Identifier, MessageQueue> queues = new HashMap<>();
    /**
     * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor never grows past its core size of
     * one, so send runnables run one at a time in submission order.
     */
    private final Executor sendExecutor = new ThreadPoolExecutor(1, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Request id to message, filled before each send. onMessageAcked, cancel and retryIfPending
     * use it to tell whether an ack has arrived.
     */
    private final LongSparseArray<ChatMessage> inFlight = new LongSparseArray<>();

    /**
     * Messages whose retry found no connection; guarded by this monitor and drained by
     * MessageSenderConnectivityListener.
     */
    final List<ChatMessage> offlineMessages = new ArrayList<>();
    /**
     * elapsedRealtime deadline of the current rate-limit pause; 0 means no pause.
     */
    private long rateLimitUntil;

    private final Broadcaster<SentListener> sentEvents = new ListenerList<>(SentListener.class);

    /**
     * Transient messages skip recents and history and are only queued. If the chat's history is
     * not cached, an IllegalStateException is reported, but the message is still persisted and
     * sent.
     */
    public final void send(ChatMessage message) {
        if (!MessageFilter.isTransient(message)) {
            recentsController.updateRecent(message);
            ChatHistoryManager chatStorage = this.chatStorage;
            ChatHistoryManager.ContactHistory entry = chatStorage.historyCache.getIfPresent(
                    chatStorage.keyResolver.getDisplayInfo(message.getContact()));
            if (entry != null) {
                synchronized (entry) {
                    // Only messages without a history id are moved to the front of the chat's
                    // pending list (newest first), where the history's reload puts them.
                    if (message.getServerId() == 0L) {
                        entry.pendingMessages.removeItem(message);
                        entry.pendingMessages.insertGap(0, 1);
                        entry.pendingMessages.data[0] = message;
                    }
                }
                // Called after the entry's lock is released.
                chatStorage.notifyHistoryChanged(entry);
            } else {
                ErrorReporter.report(new IllegalStateException());
            }
        }
        persist(message);
    }

    /**
     * Stores a received message and appends it to its chat's list, if that chat is loaded.
     */
    public void addMessage(ChatMessage message) {
        // Stores and shows a message without queueing it, so nothing is sent.
        chatManager.saveMessage(message);
        ChatHistoryManager.ContactHistory entry = chatStorage.historyCache.getIfPresent(
                chatStorage.keyResolver.getDisplayInfo(message.getContact()));
        if (entry != null) {
            synchronized (entry) {
                entry.messages.add(message);
            }
            chatStorage.notifyHistoryChanged(entry);
        }
    }

    public final Subscription subscribe(SentListener listener) {
        return sentEvents.subscribe(listener);
    }

    /**
     * Transient messages are queued but never saved.
     */
    void persist(ChatMessage message) {
        if (!MessageFilter.isTransient(message)) {
            chatManager.saveMessage(message);
        }
        enqueue(message);
    }

    /**
     * For example, two messages to one chat: the first finds the queue empty and calls
     * processNext; the second waits until onSent or discardHead of the first calls processNext
     * again.
     */
    final void enqueue(final ChatMessage message) {
        synchronized (this) {
            Identifier key = message.contactKey;
            MessageQueue queue = queues.get(key);
            if (queue == null) {
                queue = new MessageQueue();
                queues.put(key, queue);
            }
            boolean first = queue.messages.isEmpty();
            queue.messages.add(message);

            if (first) {
                processNext();
            }
        }
    }

    /**
     * Each call submits one runnable that sends at most one message, from whichever idle queue
     * nextPending finds first.
     */
    private void processNext() {
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ChatMessage m = nextPending();
                // m is null when every queue is busy or empty; a rate-limited message is released
                // and left at its queue head.
                if (m != null && !deferIfRateLimited(m)) {
                    // Connection change count before sending; comparing it after an IOException
                    // shows whether the network switched during the attempt.
                    int epoch = connectionMonitor.changeCount.get();
                    try {
                        synchronized (MessageSender.this) {
                            // Recorded before the request, so the onImMessage callback fired after
                            // a successful response finds it if it reaches onMessageAcked.
                            inFlight.put(requestIdOf(m), m);
                        }
                        ProtoClient client = protoConnection;
                        if (!client.isConnected()) {
                            throw new IOException("Network is not connected");
                        }
                        MessageTypeMapper typeMapper = MessageSender.this.typeMapper;
                        MessageData data = m.media;
                        String recipientId = data.peerSn;
                        long requestId = data.requestId;
                        MessageRequest request;
                        // the lower 24 bits of the type hold the content type
                        if ((data.type & 0xffffff) == 32) {
                            // Stickers send data.text unchanged.
                            request = new StickerRequest(recipientId, data.text, requestId);
                        } else {
                            TextMessageRequest.Type type = MessageTypeMapper.toRequestType(m.getType());
                            String text;
                            // Types 1 and 64 send the stored text. Types 2, 4, 8, 16 and 256 send
                            // publishUrl plus the file id, and a caption, once any leading URL is
                            // stripped, follows on a new line.
                            switch (data.type & 0xffffff) {
                                case 1:
                                case 64:
                                    text = data.text;
                                    break;
                                case 2:
                                case 4:
                                case 8:
                                case 16:
                                case 256:
                                    text = typeMapper.publishUrl + m.getFileId();
                                    if (MediaContentType.supportsCaption(data.type)
                                            && !TextUtils.isEmpty(data.text)) {
                                        String caption = LinkParser.stripLeadingUrl(data);
                                        if (!TextUtils.isEmpty(caption)) {
                                            text = text + "\n" + caption;
                                        }
                                    }
                                    break;
                                default:
                                    ErrorReporter.report(new IllegalArgumentException("Unknown content type: "
                                            + data.type));
                                    // Unknown types are reported and sent with empty text rather
                                    // than failing.
                                    text = "";
                                    break;
                            }
                            // The text actually sent replaces the stored data text.
                            data.text = text;
                            boolean notifyRecipient = data.telechatMessage;
                            request = new TextMessageRequest(recipientId, text, requestId, notifyRecipient, type);
                        }
                        MessageResponse response = client.wimNetwork.sendRequest(request);
                        if (!response.isSuccess()) {
                            // Status 430 becomes a rate-limit pause; any other failure goes to
                            // onStatusError with its code.
                            if (response.getStatusCode() == 430) {
                                throw new RateLimitException();
                            }
                            throw new StatusCodeException(response.getStatusCode());
                        }
                        ProtoClient.ImEventListener listener = client.imEventListeners.getProxy();
                        HistoryRequest.HistoryRequestBuilder builder = HistoryRequest.builder();
                        // The response's history id goes into pageSize and its previous id into
                        // olderMsgId; ts is in seconds, so ts 5 becomes 5000 ms.
                        builder.pageSize = response.histMsgId;
                        builder.olderMsgId = response.beforeHistMsgId;
                        builder.timestamp = response.ts * 1000L;
                        builder.requestId = request.requestId;
                        listener.onImMessage(builder.build());
                        // With history id 0, onMessageAcked ignores the event, so the message
                        // stays in inFlight; retryLater resends it after RATE_LIMIT_DELAY if it is
                        // still there.
                        if (response.histMsgId == 0L) {
                            retryLater(m);
                        }
                    } catch (final RateLimitException e) {
                        onRateLimited(m);
                    } catch (final StatusCodeException e) {
                        onStatusError(m, e.code);
                    } catch (final IOException e) {
                        // A change in the count means the connection switched mid-send, so the
                        // message is resent at once. Otherwise sendOrDefer runs after 1000 ms and
                        // parks it if still offline.
                        if (epoch != connectionMonitor.changeCount.get()) {
                            resend(m);
                        } else {
                            threadPool.scheduleTask(new Runnable() {
                                @Override
                                public void run() {
                                    sendOrDefer(m);
                                }
                            }, 1000);
                        }
                    }
                }
            }
        });
    }

    /**
     * Moves the deadline 30 s ahead of now, which pauses every chat, not just this message's,
     * because deferIfRateLimited checks it before each send.
     */
    private synchronized void onRateLimited(ChatMessage message) {
        rateLimitUntil = SystemClock.elapsedRealtime() + RATE_LIMIT_DELAY;
        deferSend(message);
    }

    /**
     * The first group and unknown codes keep the head in progress, so the chat is blocked until
     * the retry after RATE_LIMIT_DELAY releases it. The second group drops the message and moves
     * on. Unknown codes are also reported.
     */
    private synchronized void onStatusError(ChatMessage message, int statusCode) {
        switch (statusCode) {
            case 401:
            case 408:
            case 330:
            case 451:
                scheduleRetryTask(message);
                break;
            case 600:
            case 603:
            case 602:
            case 601:
            case 400:
            case 606:
            case 462:
                discardHead(message);
                break;
            default:
                scheduleRetryTask(message);
                ErrorReporter.report(new IOException("Unknown status code: " + statusCode +
                        "; chat: " + message.getContact().getKey()));
                break;
        }
    }

    /**
     * Does nothing unless the message is still its queue's head, so a late error cannot drop a
     * message that has already moved on.
     */
    private void discardHead(ChatMessage message) {
        synchronized (this) {
            MessageQueue queue = queues.get(message.contactKey);
            if (queue != null && queue.isHead(message)) {
                if (queue.finish(message)) {
                    synchronized (this) {
                        queues.remove(message.contactKey);
                    }
                }
                processNext();
            }
        }
    }

    /**
     * Uses the connection state at the moment of the retry, not at failure time.
     */
    final synchronized void sendOrDefer(ChatMessage message) {
        if (protoConnection.isConnected()) {
            resend(message);
        } else {
            // Kept until MessageSenderConnectivityListener sees the connection come back.
            offlineMessages.add(message);
        }
    }

    private synchronized void retryLater(final ChatMessage message) {
        scheduleRetryTask(message);
    }

    /**
     * Not synchronized itself; both callers hold the monitor.
     */
    private void scheduleRetryTask(final ChatMessage message) {
        threadPool.scheduleTask(new Runnable() {
            @Override
            public void run() {
                retryIfPending(message);
            }
        }, RATE_LIMIT_DELAY);
    }

    /**
     * A message already acked or cancelled is no longer in inFlight, so the scheduled retry does
     * nothing.
     */
    private synchronized void retryIfPending(ChatMessage message) {
        if (inFlight.get(requestIdOf(message)) != null) {
            resend(message);
        }
    }

    private static long requestIdOf(ChatMessage message) {
        return message.media.requestId;
    }

    /**
     * Clearing inProgress lets processNext pick the same head again; if the message is no longer
     * head, nothing is sent.
     */
    final void resend(ChatMessage message) {
        if (releaseHead(message)) {
            processNext();
        }
    }

    /**
     * For example, with rateLimitUntil at now + 12 000 the difference is positive, so the message
     * is released and a wakeup is scheduled.
     */
    private synchronized boolean deferIfRateLimited(ChatMessage message) {
        boolean deferred;
        if (rateLimitUntil != 0 &&
                rateLimitUntil - SystemClock.elapsedRealtime() > 0) {
            deferSend(message);
            deferred = true;
        } else {
            deferred = false;
        }
        return deferred;
    }

    private void deferSend(ChatMessage message) {
        if (releaseHead(message)) {
            scheduleRateLimitWakeup();
        }
    }

    /**
     * Returns false when the chat has no queue or the message is not its head, so callers skip
     * processNext.
     */
    private synchronized boolean releaseHead(ChatMessage message) {
        MessageQueue queue = queues.get(message.contactKey);
        boolean released;
        if (queue != null && queue.isHead(message)) {
            queue.release(message);
            released = true;
        } else {
            released = false;
        }
        return released;
    }

    /**
     * The deadline is read under the lock and passed to the wakeup, so the wakeup can tell whether
     * a later rate limit extended it.
     */
    private void scheduleRateLimitWakeup() {
        final long until;
        synchronized (this) {
            until = rateLimitUntil;
        }
        threadPool.scheduleTask(new Runnable() {
            @Override
            public void run() {
                onRateLimitElapsed(until);
            }
        }, until - SystemClock.elapsedRealtime());
    }

    /**
     * Releases the head first so the chat is not left in progress. The message is then removed
     * from its queue, inFlight and offlineMessages, and the next message starts only if the
     * cancelled one was the head.
     */
    public final synchronized void cancel(ChatMessage message) {
        boolean released = releaseHead(message);
        MessageQueue queue = queues.get(message.contactKey);
        if (queue != null) {
            int i = queue.messages.indexOf(message);
            boolean empty;
            if (i >= 0) {
                LoadResult<ChatMessage> messages = queue.messages;
                if (i < 0 || i >= messages.size) {
                    throw new IndexOutOfBoundsException("Index is " + i + "; size is " + messages.size);
                }
                messages.remove(i);
                empty = queue.messages.isEmpty();
            } else {
                empty = false;
            }
            if (empty) {
                queues.remove(message.contactKey);
            }
        }
        int index = inFlight.indexOfValue(message);
        if (index >= 0) {
            inFlight.removeAt(index);
        }
        offlineMessages.remove(message);

        if (released) {
            processNext();
        }
    }

    /**
     * For example, a wakeup for deadline T sees a second 430 that moved the deadline to T + 5000;
     * until is smaller, so it reschedules instead of resuming.
     */
    private synchronized void onRateLimitElapsed(long until) {
        if (until >= rateLimitUntil) {
            rateLimitUntil = 0;
            processNext();
        } else {
            scheduleRateLimitWakeup();
        }
    }

    /**
     * A history id of 0 is ignored, and so is an unknown request id, such as one for a cancelled
     * message. The store update and onSent run outside the lock.
     */
    public void onMessageAcked(HistoryRequest response) {
        if (response.pageSize != 0) {
            ChatMessage msg;
            synchronized (this) {
                int index = inFlight.indexOfKey(response.requestId);
                if (index < 0) {
                    return;
                }
                msg = inFlight.valueAt(index);
                if (response.pageSize != 0) {
                    inFlight.removeAt(index);
                }
            }
            chatManager.updateMessage(msg, response);
            onSent(msg);
        }
    }

    /**
     * SentListeners are called while this monitor is held.
     */
    private void onSent(ChatMessage message) {
        synchronized (this) {
            MessageQueue queue = queues.get(message.contactKey);
            if (queue != null && queue.isHead(message)) {
                if (queue.finish(message)) {
                    synchronized (this) {
                        queues.remove(message.contactKey);
                    }
                }
                processNext();
                sentEvents.getProxy().onMessageSent(message);
            }
        }
    }

    /**
     * HashMap iteration order decides which idle chat goes next, not enqueue order. Setting
     * inProgress keeps another runnable off the same chat.
     */
    final synchronized ChatMessage nextPending() {
        ChatMessage next = null;
        for (MessageQueue queue : queues.values()) {
            next = !queue.inProgress && !queue.messages.isEmpty() ?
                    queue.messages.get(0) :
                    null;
            if (next != null) {
                queue.inProgress = true;
                break;
            }
        }
        return next;
    }

    public interface SentListener {
        public void onMessageSent(ChatMessage message);
    }
}
