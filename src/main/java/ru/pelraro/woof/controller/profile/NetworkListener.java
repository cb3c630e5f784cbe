/*
 * Calls startTelepush on every connectivity change, connected or not; startTelepush itself cancels
 * while the network is down.
 */
package ru.pelraro.woof.controller.profile;

import ru.pelraro.woof.controller.network.EventSource;

public final class NetworkListener implements EventSource.EventSourceListener {
    final TelepushStarter starter;

    public NetworkListener(TelepushStarter starter) {
        this.starter = starter;
    }

    @Override
    public final void onConnectivityChanged(boolean isConnected) {
        starter.startTelepush();
    }
}
