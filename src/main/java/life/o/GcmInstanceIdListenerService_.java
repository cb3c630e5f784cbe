/*
 * Supplies the protocol client to TokenRefreshService before its onCreate, so onTokenRefresh has a
 * client to send the token to.
 */
package life.o;

import ru.pelraro.woof.controller.proto.WimController;

public final class GcmInstanceIdListenerService_ extends TokenRefreshService {

    @Override
    public final void onCreate() {
        serverApi = WimController.getInstanceAsync(this);
        super.onCreate();
    }

}
