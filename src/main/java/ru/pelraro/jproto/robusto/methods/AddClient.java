/*
 * Request named "addClient" whose one field wraps a ModClient, which carries os, app, label, build
 * and version; its reply type is RobustoAddClientResponse.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.RobustoAddClientResponse;
import ru.pelraro.jproto.robusto.RobustoMethod;

public class AddClient extends RobustoMethod<RobustoAddClientResponse> {

    private final ModClient client;

    public AddClient(ModClient client) {
        super("addClient");
        this.client = client;
    }

}
