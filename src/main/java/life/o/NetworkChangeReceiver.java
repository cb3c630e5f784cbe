/*
 * Restarts the push fetch loop when connectivity changes and a network is connected. It reads the
 * service's ConnectivityManager and fetcher, so it must be created after those fields are set, as
 * TelepushFetchService_.onCreate does.
 */
package life.o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

final class NetworkChangeReceiver
    extends BroadcastReceiver
{

    final TelepushServiceBase telepushService;

    NetworkChangeReceiver(TelepushServiceBase telepushService) {
        this.telepushService = telepushService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkInfo[] networkInfoArray = telepushService.connectivityManager.getAllNetworkInfo();
        // restartLoop runs once per connected entry: two connected networks give two calls, and
        // none gives no call.
        for (NetworkInfo ni : networkInfoArray) {
            if (ni.isConnected()) {
                telepushService.telepushClient.restartLoop();
            }
        }
    }
}
