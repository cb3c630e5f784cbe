/*
 * Keeps a long-lived push fetch loop running for the stored account and relays its events.
 * onStartCommand either accepts credentials or clears them and stops. New credentials restart the
 * fetcher only when the uin, the session id in the fetch url or the user agent prefix differ;
 * otherwise the loop is just pinged. Fetcher events are forwarded as ACTION_DLG_STATE intents to
 * TelepushService_, and failures schedule a reconnect. All fields are filled by
 * TelepushFetchService_ in onCreate, which also overrides the reconnect and stop steps to add
 * delays.
 */
package life.o;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;

import ru.pelraro.telepush.CredentialsPrefs;
import ru.pelraro.telepush.TelepushFetcher;
import ru.pelraro.telepush.TelepushListener;
import ru.pelraro.telepush.TelepushLogger;

public class TelepushServiceBase
    extends Service
{

    TelepushFetcher telepushClient;
    ConnectivityManager connectivityManager;
    AlarmManager alarmManager;
    CredentialsPrefs credentials;
    TelepushLogger logger;
    BroadcastReceiver networkReceiver;
    /**
     * The same listener is passed to every telepushClient.start call, so restarts keep forwarding
     * to these handlers.
     */
    final TelepushListener telepushListener = new TelepushListener() {


        @Override
        public void onEvent(String json, String profile) {
            // The JSON and profile go to TelepushService_, which dispatches them only when the
            // profile matches the signed-in login.
            startService(newActionIntent("ACTION_DLG_STATE").putExtra("PARAM_JSON", json).putExtra("PARAM_PROFILE", profile));
        }

        @Override
        public void onFailure() {
            logger.getLogger().debug("network error");
            // The reconnect goes through the overridable method, so the subclass delay applies.
            scheduleReconnect();
        }

    }
;

    final Intent newActionIntent(String action) {
        // Targets TelepushService_ by class name, so these intents reach that service rather than
        // this one.
        return new Intent().setComponent(new ComponentName(this, "life.o.TelepushService_")).setAction(action);
    }

    void scheduleReconnect() {
        telepushClient.startLoop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.getLogger().debug("onBind");
        // Binding is not supported; the service works only through started intents.
        throw new UnsupportedOperationException();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.getLogger().debug("onStartCommand");
        // A START_STICKY restart can deliver a null intent, in which case only the first log line
        // runs.
        if (intent!= null) {
            logger.getLogger().debug(("onStartCommand "+ intent));
            if (intent.getAction()!= null) {
                switch (intent.getAction()) {
                    case "ACTION_RUN_WITH_CREDENTIALS":
                        boolean debug = intent.getBooleanExtra("DEBUG", false);
                        credentials.debug().put(debug);
                        logger.getLogger().debug("ACTION_RUN_WITH_CREDENTIALS");
                        String uin = intent.getStringExtra("UIN");
                        String fetchUrl = intent.getStringExtra("FETCH_URL");
                        String hostReplacement = intent.getStringExtra("HOST_REPLACEMENT");
                        String credentialsUserAgentPrefix = intent.getStringExtra("USER_AGENT_PREFIX");
                        // fetch urls carry the session id, so only the comparison result is logged
                        logger.getLogger().debug("runWithCredentials");
                        logger.getLogger().debug(("hostReplacement "+ (credentials.hostReplacement().get()+ ("; "+ hostReplacement))));
                        logger.getLogger().debug(("aimsid changed "+ !TextUtils.equals(extractAimsid(credentials.fetchUrl().get()), extractAimsid(fetchUrl))));
                        // All three must match to keep the current session: the stored and new
                        // uin, the aimsid parsed from each fetch url, and the user agent prefix
                        // with the default applied to the stored side. hostReplacement is only
                        // logged, so a change to it alone still takes the ping branch.
                        if (((TextUtils.equals(credentials.uin().get(), uin)&&TextUtils.equals(extractAimsid(credentials.fetchUrl().get()), extractAimsid(fetchUrl)))&&TextUtils.equals(credentials.userAgentPrefix().getOr("BG-UNKNOWN_Android/0.0"), credentialsUserAgentPrefix))) {
                            logger.getLogger().debug("ping");
                            telepushClient.startLoop();
                        } else {
                            // The new values are written in one editor and applied before the
                            // fetcher restarts with them, so a later onCreate starts from the same
                            // credentials.
                            new CredentialsPrefs.Editor(credentials.getSharedPreferences())
                                    .uin().put(uin)
                                    .fetchUrl().put(fetchUrl)
                                    .hostReplacement().put(hostReplacement)
                                    .userAgentPrefix().put(credentialsUserAgentPrefix)
                                    .apply();
                            logger.getLogger().debug(("reinit "+ uin));
                            telepushClient.start(uin, fetchUrl, hostReplacement, credentialsUserAgentPrefix, telepushListener);
                        }
                        break;
                    case "CLEAR_CREDENTIALS":
                        credentials.clear();
                        // The fetcher is flagged as stopped before the check. Because the
                        // credentials were just cleared, the uin is gone, and stopIfNoCredentials
                        // ends the service (after the subclass delay) unless new credentials are
                        // stored in time.
                        telepushClient.stopped = true;
                        telepushClient.logger.getLogger().debug("stop!");
                        stopIfNoCredentials();
                        break;
                }
            }
        }
        return Service.START_STICKY;
    }

    void stopIfNoCredentials() {
        // Stops only when no uin is stored.
        if (!credentials.uin().exists()) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        logger.getLogger().debug("onDestroy");
        // Pairs with the registration in TelepushFetchService_.onCreate.
        unregisterReceiver(networkReceiver);
        sendBroadcast(new Intent("com.cyrevia.mobile.RESTART"));
        super.onDestroy();
    }

    /**
     * Returns the aimsid query value of url, or null for an empty url, a url without '?', or a url
     * without an aimsid parameter. Example: x?a=1&aimsid=S&b=2 gives the query &a=1&aimsid=S&b=2&;
     * start is 4, end is the '&' after S, and the result is S. The added leading '&' lets the
     * first parameter match and stops keys such as xaimsid from matching. The trailing '&'
     * guarantees an end is found when aimsid comes last.
     */
    private static String extractAimsid(String url) {
        String result = null;
        if (!TextUtils.isEmpty(url)) {
            int pos = url.indexOf('?');
            if (pos >= 0) {
                String query = ('&'+ url.substring((pos + 1)))+ '&';
                int start = query.indexOf("&aimsid=");
                if (start >= 0) {
                    int end = query.indexOf('&', (start + 1));
                    if (end >= 0) {
                        result = query.substring((start + "&aimsid=".length()), end);
                    }
                }
            }
        }
        return result;
    }

}
