package ru.pelraro.woof.controller.proto;

public final class ProtoClient$11 implements NetworkMonitor.ConnectivityListener
{
    final ProtoClient protoClient;
    
    public ProtoClient$11(final ProtoClient protoClient) {
        this.protoClient = protoClient;
    }
    
    @Override
    public final void onConnectionChanged() {
        // Restarts the session on connectivity changes, but only for a logged-in profile.
        if (this.protoClient.getCredentials() != null) {
            this.protoClient.startSession();
        }
    }
}
