/*
 * Connects connectivity events to a NetworkTaskManager: every change, whatever its connected flag,
 * asks the manager to re-read connectivity and run any queued tasks.
 */
package ru.pelraro.woof.controller.network;

public final class NetworkTaskListener implements EventSource.EventSourceListener {
    final NetworkTaskManager manager;

    public NetworkTaskListener(NetworkTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onConnectivityChanged(boolean connected) {
        manager.flushQueuedTasks();
    }
}
