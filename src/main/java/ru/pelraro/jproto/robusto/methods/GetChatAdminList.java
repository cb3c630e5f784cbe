/*
 * Request named "getChatAdmins" that holds one chat sn; the reply is read as GetChatInfoResponse.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.GetChatInfoResponse;
import ru.pelraro.jproto.robusto.RobustoMethod;

public class GetChatAdminList extends RobustoMethod<GetChatInfoResponse> {
    private final String sn;

    public GetChatAdminList(String sn) {
        super("getChatAdmins");
        this.sn = sn;
    }
}
