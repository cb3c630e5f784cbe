/*
 * Forwards each connection change to the given MessageWatchSync as a syncNext call, so queued
 * watched marks resume sending.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.woof.controller.proto.NetworkMonitor;

final class MessageWatchSyncConnectivityListener implements NetworkMonitor.ConnectivityListener {
    final MessageWatchSync watchSync;

    MessageWatchSyncConnectivityListener(MessageWatchSync watchSync) {
        this.watchSync = watchSync;
    }

    @Override
    public final void onConnectionChanged() {
        watchSync.syncNext();
    }
}
