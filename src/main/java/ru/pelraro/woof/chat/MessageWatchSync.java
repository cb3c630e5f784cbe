/*
 * Sends watched marks for telechat messages to the server and stores which ones still need
 * sending. markPendingWatch flags a message in its stored media, raises its watch count, updates
 * the recent and queues the message. restore queues every message the cache returns. The queue is
 * drained one message at a time by startSync, syncNext, sendWatched and markWatched, and
 * syncRunning stops startSync from beginning a second chain. Failed sends wait on the network
 * monitor before syncNext runs again.
 */
package ru.pelraro.woof.chat;

import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.jproto.robusto.methods.TelechatSetWatched;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.proto.NetworkMonitor;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.MessageData;

public class MessageWatchSync {
    ContactCache chatManager;
    RecentsController recentsController;
    ProfileStore profileController;
    DaoManager daoHelper;
    ProtoClient protoClient;
    NetworkMonitor requestQueue;

    /**
     * Insertion order sets send order, and a message queued again while waiting is kept only once.
     */
    private Set<ChatMessage> pendingWatch = new LinkedHashSet<>();
    /**
     * True from startSync until markWatched empties the queue. A failed send leaves it true.
     */
    private boolean syncRunning;

    public void restore() {
        for (ChatMessage msg : chatManager.getAllMessages()) {
            addPending(msg);
        }
    }

    public void markPendingWatch(ChatMessage message) {
        Profile profile = profileController.getProfile();
        // No profile gives a null login, and a null or empty login skips the whole update.
        String myLogin = profile != null ? profile.credentials.getLogin() : null;
        if (message.media.telechatMessage
                && !TextUtils.isEmpty(myLogin)) {
            message.media.shouldSendWatch = true;
            // The count rises on every call, even for a message that is already queued.
            message.media.watchCount += 1;
            daoHelper.getMessageDataDao().update(message.media);

            UiRecent recent = recentsController.getRecent(message.getContact().getKey());
            if (recent != null) {
                recent.recent.lastWatchedSent = message.getServerId();
                MessageData recentMsg = daoHelper.getMessageDataQueries().findLatestIncomingMessage(message.getContact().getKey(), myLogin);
                // The recent is saved only when no incoming message is stored or the newest one
                // has a lower history id. For example, newest 40 and this 42 saves, but newest 50
                // does not. lastWatchedSent is set in memory either way.
                if (recentMsg == null || recentMsg.getHistoryId() < message.getServerId()) {
                    recentsController.updateRecent(recent);
                }
            }

            addPending(message);
        }
    }

    void addPending(ChatMessage msg) {
        pendingWatch.add(msg);
        startSync();
    }

    void startSync() {
        if (!syncRunning) {
            syncRunning = true;
            syncNext();
        }
    }

    void syncNext() {
        if (syncRunning && !pendingWatch.isEmpty()) {
            // Always the oldest queued message. It stays queued until markWatched removes it, so a
            // retry resends the same one.
            final ChatMessage message = pendingWatch.iterator().next();
            sendWatched(message);
        }
    }

    final void retry(int generation) {
        // The Runnable calls syncNext, which picks the head of the queue again.
        requestQueue.runWhenConnected(generation, new Runnable() {
            @Override
            public final void run() {
                syncNext();
            }
        });
    }

    void sendWatched(final ChatMessage message) {
        // The generation is captured before sending and handed to runWhenConnected if a retry is
        // needed.
        final int generation = requestQueue.generation.get();
        List<Long> msgIds = Collections.singletonList(message.getServerId());
        protoClient.robustoClient.sendRequest(new TelechatSetWatched(message.getContact().getKey(), msgIds), new RobustoCallback() {
            @Override
            public final void onResult(Object resultIn) {
                // A successful response clears the flag and moves on. Any other response schedules
                // a retry.
                if (((RobustoResponse)resultIn).isSuccess()) {
                    markWatched(message);
                } else {
                    retry(generation);
                }
            }

            @Override
            public final void onFinished(boolean hasError) {
                // onFinished also schedules a retry, whatever hasError says.
                retry(generation);
            }
        });
    }

    void markWatched(ChatMessage message) {
        // Clears the stored flag and drops the message. An empty queue ends the run; otherwise the
        // next send starts.
        message.media.shouldSendWatch = false;
        daoHelper.getMessageDataDao().update(message.media);
        pendingWatch.remove(message);
        if (pendingWatch.isEmpty()) {
            syncRunning = false;
        } else {
            syncNext();
        }
    }
}
