/*
 * Whenever the instance id token refreshes, reads the new token, passes it to the protocol client
 * and logs it. serverApi is assigned by GcmInstanceIdListenerService_ in onCreate, before this
 * runs.
 */
package life.o;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.util.Logger;

public class TokenRefreshService
    extends FirebaseInstanceIdService
{

    ProtoClient serverApi;

    @Override
    public final void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        ru.pelraro.libverify.api.c.aM(this);

        serverApi.setPushToken(refreshedToken);
        Logger.logPush("Token refreshed {}", refreshedToken);
    }
}
