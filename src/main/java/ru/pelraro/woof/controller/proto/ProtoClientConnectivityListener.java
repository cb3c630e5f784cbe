/*
 * Restarts the client's session on every connectivity change, but only while the client has stored
 * credentials.
 */
package ru.pelraro.woof.controller.proto;

public final class ProtoClientConnectivityListener implements NetworkMonitor.ConnectivityListener
{
    final ProtoClient protoClient;
    
    public ProtoClientConnectivityListener(final ProtoClient protoClient) {
        this.protoClient = protoClient;
    }
    
    @Override
    public final void onConnectionChanged() {
        if (this.protoClient.getCredentials() != null) {
            this.protoClient.startSession();
        }
    }
}
