/*
 * On each connectivity notification, asks the queue to start its next pending send; processNext
 * does nothing while a send is in flight.
 */
package ru.pelraro.woof.controller.proto;

final class RecentSyncQueueConnectivityListener implements NetworkMonitor.ConnectivityListener {

    final RecentSyncQueue queue;

    RecentSyncQueueConnectivityListener(RecentSyncQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void onConnectionChanged() {
        queue.processNext();
    }
}
