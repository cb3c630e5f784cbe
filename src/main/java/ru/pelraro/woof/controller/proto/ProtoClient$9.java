package ru.pelraro.woof.controller.proto;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimNetwork;

public final class ProtoClient$9 implements WimNetwork.OnCredentialsChangedListener
{
    final ProtoClient protoClient;
    
    public ProtoClient$9(final ProtoClient protoClient) {
        this.protoClient = protoClient;
    }
    
    @Override
    public final void onCredentialsChanged(final Credentials credentials) {
        this.protoClient.updateCredentials(credentials);
    }
}
