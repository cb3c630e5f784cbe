package ru.pelraro.woof.controller.proto;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;

/**
 * Sends modified recents one at a time in insertion order; re-adding one already queued is
 * ignored.
 */
public class RecentSyncQueue {
    private final Set<UiRecent> pending = new LinkedHashSet<>();
    RecentsHistorySync requestSender;
    NetworkMonitor networkMonitor;
    RecentsController recents;
    private boolean busy;

    public void enqueue(UiRecent recent) {
        pending.add(recent);
        processNext();
    }

    /**
     * The busy flag keeps a single send in flight; it is cleared only after a matching send
     * result.
     */
    void processNext() {
        if (!busy) {
            Iterator<UiRecent> iterator = pending.iterator();
            if (iterator.hasNext()) {
                final int generation = networkMonitor.generation.get();
                busy = true;
                send(generation, iterator.next());
            }
        }
    }

    /**
     * Token is the patch version captured when sending began; if it differs, the recent changed
     * mid-flight and is sent again without leaving the queue.
     */
    void onSendResult(final UiRecent recent, final String token) {
        // The recent changed while it was being sent: send it again
        if (!TextUtils.equals(recent.recent.knownPatchVersion, token)) {
            send(networkMonitor.generation.get(), recent);
        } else {
            busy = false;
            pending.remove(recent);
            RecentsController.RecentsEditor editor = recents.edit();
            editor.refresh(recent, false);
            editor.commit();
            processNext();
        }
    }

    void send(final int generation, final UiRecent recent) {
        final String token = recent.recent.knownPatchVersion;
        requestSender.loadHistory(recent, requestSender.noopFiller, new RobustoCallback() {
            @Override public void onResult(Object result) {
                onSendResult(recent, token);
            }

            // Called only for a failed send. The queue retries at once if connectivity hasn't
            // changed; otherwise the connectivity listener restarts it.
            @Override public void onFinished(boolean hasResult) {
                busy = false;
                networkMonitor.runIfStillCurrent(generation, new Runnable() {
                    @Override public void run() {
                        processNext();
                    }
                });
            }
        });
    }
}
