/*
 * Passes credentials that the WIM network reports as changed to the client, which saves them into
 * the stored profile or drops them when no profile exists.
 */
package ru.pelraro.woof.controller.proto;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimNetwork;

public final class ProtoClientCredentialsListener implements WimNetwork.OnCredentialsChangedListener
{
    final ProtoClient protoClient;
    
    public ProtoClientCredentialsListener(final ProtoClient protoClient) {
        this.protoClient = protoClient;
    }
    
    @Override
    public final void onCredentialsChanged(final Credentials credentials) {
        this.protoClient.updateCredentials(credentials);
    }
}
