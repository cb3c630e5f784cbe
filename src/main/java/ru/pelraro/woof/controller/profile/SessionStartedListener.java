/*
 * Calls startTelepush each time ProtoClient reports a started session, so the fetch service can
 * start once the protocol connects.
 */
package ru.pelraro.woof.controller.profile;

import ru.pelraro.woof.controller.proto.ProtoClient;

public final class SessionStartedListener implements ProtoClient.SessionListener {
    final TelepushStarter starter;

    public SessionStartedListener(TelepushStarter starter) {
        this.starter = starter;
    }

    @Override
    public final void onSessionStarted() {
        starter.startTelepush();
    }
}
