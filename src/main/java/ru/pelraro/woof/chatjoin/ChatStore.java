/*
 * Keeps the list of live chats for the chat-home screen and merges server responses with locally
 * stored rows. start reports that loading has begun and asks for a location. updateLocation then
 * requests the chat home, and onChatHomeLoaded saves the received chats in order, deletes stored
 * chats the server no longer lists, and sends the result to listeners. refresh rebuilds the list
 * from stored rows through loadChats, which also fills the in-memory map that getChatBySn reads.
 * Listeners get featured chats and all other chats as two lists, each sorted by position.
 */
package ru.pelraro.woof.chatjoin;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.common.cache.CacheLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.robusto.GetChatHomeResponse;
import ru.pelraro.jproto.robusto.GetChatInfoResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.methods.GetLivechatHome;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.woof.chat.ChatContact;
import ru.pelraro.woof.chat.ChatInfoMapper;
import ru.pelraro.woof.chat.ChatInfoStore;
import ru.pelraro.woof.chat.ChatScreenLauncher;
import ru.pelraro.woof.chat.ContactChat;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.ChatInfo;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.ShowcaseChat;
import ru.pelraro.woof.editor.LocationCallback;
import ru.pelraro.woof.editor.LocationFinder;

public class ChatStore {
    /**
     * Five minutes, 300000 ms, added to elapsedRealtime to form the time saved in preferences.
     */
    private static final long CACHE_TTL_MS = TimeUnit.MINUTES.toMillis(5);

    /**
     * Sorts by chatInfo.position in ascending order; the raw Comparator casts each element to
     * Chat.
     */
    private static final Comparator<Chat> CHAT_POSITION_COMPARATOR = new Comparator() {
        @Override
        public final int compare(Object obj, Object obj2) {
            ChatContact chat = (Chat) obj;
            ChatContact chat2 = (Chat) obj2;
            return com.google.common.primitives.Longs.compare(chat.chatInfo.position, chat2.chatInfo.position);
        }
    };

    public Context context;
    ProtoClient protoController;
    ContactsComponent contactManager;
    ChatScreenLauncher chatSessionRegistry;
    ChatInfoStore chatInfoStore;
    LocationFinder locationProvider;
    DaoManager chatDatabase;
    ChatInfoMapper chatEventStore;
    ThreadPool threadPool;
    public LivechatPreferences preferences;

    /**
     * On a miss it builds a Chat from the row and the ChatInfo found by the row's sn. With soft
     * values, an entry can be dropped under memory pressure, and the next lookup then builds a new
     * Chat with a new id.
     */
    private final com.google.common.cache.LoadingCache<ShowcaseChat, Chat> showcaseCache = com.google.common.cache.CacheBuilder.newBuilder().softValues().build(new CacheLoader() {
        @Override
        public final Object load(Object obj) {
            ShowcaseChat showcaseChat = (ShowcaseChat) obj;
            return new Chat(showcaseChat, chatDatabase.getChatInfoQueries().findBySn(showcaseChat.sn));
        }
    });
    private final Broadcaster<ChatHomeListener> listeners = new ListenerList(ChatHomeListener.class);
    /**
     * Starts at 0, so the first scheduleRefresh at any uptime past one second runs at once.
     */
    private volatile long lastUpdateUptime = 0;
    public final AtomicInteger pendingRequests = new AtomicInteger(0);
    /**
     * The same Runnable is used for both cancel and schedule, so scheduleRefresh keeps no more
     * than one pending copy.
     */
    private final Runnable refreshRunnable = new Runnable() {
        public void run() {
            lastUpdateUptime = SystemClock.uptimeMillis();
            refresh();
        }
    };
    /**
     * Guarded by its own monitor. loadChats replaces it as a whole and stop clears it.
     */
    private final Map<String, Chat> chatsBySn = new HashMap();


    /**
     * Both location outcomes lead to updateLocation; when no location is available the request is
     * sent with null coordinates.
     */
    public final void start() {
        onLoadingStarted();
        locationProvider.requestLocation(new LocationCallback() {
            @Override
            public final void onLocationUnavailable() {
                updateLocation(null);
            }

            @Override
            public final void onLocationChanged(Location location) {
                updateLocation(location);
            }
        });
    }


    /**
     * Drops the chats held in memory, as the contacts and recents stores do when the components
     * stop; the stored rows stay.
     */
    public final void stop() {
        synchronized (chatsBySn) {
            chatsBySn.clear();
        }
        showcaseCache.invalidateAll();
    }

    public final Subscription addListener(ChatHomeListener listener) {
        return this.listeners.subscribe(listener);
    }


    /**
     * Reports the stored chats with fromCache set to true, or two empty lists when none are
     * visible.
     */
    public void refresh() {
        Map<String, Chat> chats = loadChats();
        if (chats.isEmpty()) {
            notifyChatsChanged(Collections.emptyList(), Collections.emptyList(), true);
        } else {
            dispatchChats(new ArrayList(chats.values()), true);
        }
    }

    /**
     * An empty response tells listeners there are no chats. If stored rows remain, it also clears
     * the whole table in one transaction and empties the Chat cache; chatsBySn is left as it was.
     */
    void onChatHomeLoaded(GetChatHomeResponse chatResponse) {
        if (chatResponse.chats.isEmpty()) {
            notifyChatsChanged(Collections.emptyList(), Collections.emptyList(), false);
            if (!this.chatDatabase.getShowcaseChatDao().query("").isEmpty()) {
                this.chatDatabase.getShowcaseChatDao().runInTransaction(new ClearCacheTask(this));
                this.showcaseCache.invalidateAll();
                return;
            }
            return;
        }
        Map<String, Chat> receivedChats = new HashMap(chatResponse.chats.size());
        // Starts as every visible stored chat. Each received sn is taken out, so what remains at
        // the end is the stale chats to delete.
        Map<String, Chat> removed = loadChats();
        int position = 0;
        for (GetChatInfoResponse chatInfo : chatResponse.chats) {
            // Duplicate entries and entries without a name are reported and skipped without using
            // up a position, so positions stay consecutive. For entries A, A and B, A gets 0 and B
            // gets 1.
            if (receivedChats.containsKey(chatInfo.sn)) {
                ErrorReporter.report(new IllegalStateException("duplicate entry in chat home: " + chatInfo.sn + " expoType:" + chatInfo.expoType));
            } else if (TextUtils.isEmpty(chatInfo.name)) {
                ErrorReporter.report(new IllegalStateException("entry with null name: " + chatInfo.sn));
            } else {
                Chat chat = removed.remove(chatInfo.sn);
                if (chat == null) {
                    chat = new Chat(chatInfo.sn);
                }
                this.chatEventStore.applyChatInfo(chat, chatInfo);
                // Set after applyChatInfo, so the server's list order always decides the stored
                // position.
                chat.chatInfo.position = position;
                saveChat(chat);
                receivedChats.put(chat.chatInfo.sn, chat);
                position++;
            }
        }
        dispatchChats(new ArrayList(receivedChats.values()), false);
        removeStaleChats(removed.values());
        // Stores the time when the data expires, not when it was received: the current
        // elapsedRealtime plus five minutes.
        this.preferences.getLastUpdateTime().put(SystemClock.elapsedRealtime() + CACHE_TTL_MS);
    }

    /**
     * For each chat, it drops the cache entry and deletes the row, all in one transaction; an
     * empty collection does nothing.
     */
    private void removeStaleChats(final Collection<Chat> disappeared) {
        if (!disappeared.isEmpty()) {
            this.chatDatabase.getShowcaseChatDao().runInTransaction(new Runnable() {
                public void run() {
                    for (Chat chat : disappeared) {
                        showcaseCache.invalidate(chat.showcaseChat);
                        chatDatabase.getShowcaseChatDao().delete(chat.showcaseChat);
                    }
                }
            });
        }
    }


    void saveChat(Chat chat) {
        final ChatInfo chatInfo = chat.chatInfo;
        final ShowcaseChat showcaseChat = chat.showcaseChat;
        // The registry entry is written at once, outside the transaction that follows.
        this.chatSessionRegistry.chatInfoStates.put(chatInfo.sn, new ContactChat(chatInfo, new Contact(chatInfo.sn)));
        this.chatDatabase.getShowcaseChatDao().runInTransaction(new Runnable() {
            public void run() {
                chatInfoStore.saveChatInfo(chatInfo);
                // Rows without an id are new and get inserted.
                if (showcaseChat.id == 0) {
                    chatDatabase.getShowcaseChatDao().insert(showcaseChat);
                } else {
                    chatDatabase.getShowcaseChatDao().update(showcaseChat);
                }
            }
        });
    }

    /**
     * When the query returns no rows, it returns an immutable empty map and leaves chatsBySn
     * unchanged. Otherwise only visible chats are kept, and they replace the contents of
     * chatsBySn.
     */
    Map<String, Chat> loadChats() {
        List<ShowcaseChat> showcaseChats = this.chatDatabase.getShowcaseChatDao().query("");
        if (showcaseChats.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, Chat> chats = new HashMap();
        for (ShowcaseChat showcaseChat : showcaseChats) {
            Chat chat = this.showcaseCache.getUnchecked(showcaseChat);
            if (chat.isVisible()) {
                chats.put(chat.chatInfo.sn, chat);
            }
        }
        synchronized (this.chatsBySn) {
            this.chatsBySn.clear();
            this.chatsBySn.putAll(chats);
        }
        return chats;
    }


    public final Chat getChatBySn(String chatSn) {
        Chat chat;
        synchronized (this.chatsBySn) {
            chat = this.chatsBySn.get(chatSn);
        }
        return chat;
    }


    /**
     * Modifies the list it receives by moving featured chats out of it, so callers pass a new
     * ArrayList.
     */
    private void dispatchChats(List<Chat> originalChats, boolean isLocal) {
        if (originalChats.isEmpty()) {
            notifyChatsChanged(Collections.emptyList(), Collections.emptyList(), isLocal);
            return;
        }
        List<Chat> featuredChats = new ArrayList();
        Iterator<Chat> iterator = originalChats.iterator();
        while (iterator.hasNext()) {
            Chat chat = iterator.next();
            if (chat.isFeatured()) {
                iterator.remove();
                featuredChats.add(chat);
            }
        }
        Collections.sort(featuredChats, CHAT_POSITION_COMPARATOR);
        Collections.sort(originalChats, CHAT_POSITION_COMPARATOR);
        notifyChatsChanged(featuredChats, originalChats, isLocal);
    }


    /**
     * AppStorage overrides this method and the two loading callbacks so they run on the main
     * thread.
     */
    void notifyChatsChanged(List<Chat> featuredChats, List<Chat> chats, boolean fromCache) {
        this.listeners.getProxy().onChatsChanged(featuredChats, chats, fromCache);
    }


    public void onLoadingStarted() {
        this.listeners.getProxy().onLoadingStarted();
    }


    public void onLoadingFinished() {
        this.listeners.getProxy().onLoadingFinished();
    }


    public final void updateLocation(Location location) {
        Double lng = null;
        // When location is null, both lat and lng stay null and are passed to the request that
        // way.
        Double lat = (location != null ? location.getLatitude() : null);
        if (location != null) {
            lng = location.getLongitude();
        }
        this.pendingRequests.incrementAndGet();
        // A result is merged through onChatHomeLoaded, and onFinished then schedules a refresh
        // from stored rows.
        this.protoController.robustoClient.sendRequest(new GetLivechatHome(lat, lng, ""), new RobustoCallback<GetChatHomeResponse>() {
            @Override
            public void onResult(GetChatHomeResponse response) {
                pendingRequests.decrementAndGet();
                onChatHomeLoaded(response);
            }

            @Override
            public void onFinished(boolean success) {
                pendingRequests.decrementAndGet();
                scheduleRefresh();
            }
        });
    }


    public final void scheduleRefresh() {
        // Refreshes at most once per second; otherwise waits until that second is over.
        long scheduleTime = this.lastUpdateUptime + 1000;
        long currentUptime = SystemClock.uptimeMillis();
        // Example: after a refresh at uptime 10000, a call at 10400 is scheduled 600 ms later,
        // replacing any pending one; a call at 11200 runs at once on the calling thread.
        if (scheduleTime < currentUptime) {
            this.refreshRunnable.run();
            return;
        }
        this.threadPool.cancelScheduledTask(this.refreshRunnable);
        this.threadPool.scheduleTask(this.refreshRunnable, scheduleTime - currentUptime);
    }

    /**
     * Marks the chat as pending and saves it, then rebuilds the list through the rate-limited
     * refresh.
     */
    public void refreshChat(Chat chat) {
        chat.setYouArePending(true);
        saveChat(chat);
        scheduleRefresh();
    }


    public void updateChatBySn(String chatSn, boolean dismissed) {
        // An unknown sn does nothing. A row that is found goes through the cache, so an existing
        // Chat for that row is reused.
        ShowcaseChat oldShowcaseChat = chatDatabase.getLiveChatHomeQueries().findBySn(chatSn);
        if (oldShowcaseChat != null) {
            updateChat(this.showcaseCache.getUnchecked(oldShowcaseChat), dismissed);
        }
    }


    /**
     * Dismissing sets flag 1. A chat that is still visible, which means featured, is saved; any
     * other chat has its row deleted and its cache entry dropped.
     */
    void updateChat(Chat chat, boolean dismissed) {
        chat.setFlag(1, dismissed);
        if (chat.isVisible()) {
            saveChat(chat);
        } else {
            removeStaleChats(Collections.singletonList(chat));
        }
        scheduleRefresh();
    }


    /**
     * onChatsChanged receives the featured chats, then the other chats, then true when the lists
     * come from stored rows and false when they come from a server response.
     */
    public interface ChatHomeListener {
        void onChatsChanged(List<Chat> list, List<Chat> list2, boolean z);

        void onLoadingFinished();

        void onLoadingStarted();
    }
}
