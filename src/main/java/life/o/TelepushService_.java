/*
 * Concrete DialogStateService named by TelepushServiceBase.newActionIntent. It assigns the profile
 * store and protocol client before onCreate, so onStartCommand can use them.
 */
package life.o;

import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.WimController;

public final class TelepushService_
    extends DialogStateService
{



    @Override
    public final void onCreate() {
        profileManager = SingletonProfileStore.getInstance(this);
        serverApi = WimController.getInstanceAsync(this);
        super.onCreate();
    }

}
