/*
 * Starts the background push fetcher. onCreate fills TelepushServiceBase's fields, registers the
 * connectivity receiver and starts the fetcher with the stored credentials before the parent
 * onCreate. It also ensures a single repeating alarm sends ACTION_SEND_STAT to TelepushService_.
 * Its overrides of stopIfNoCredentials and scheduleReconnect run the parent behavior on the main
 * looper after 10 seconds and 10 minutes respectively.
 */
package life.o;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import ru.pelraro.telepush.CredentialsPrefs;
import ru.pelraro.telepush.FileTelepushLogger;
import ru.pelraro.telepush.MainThreadTelepushFetcher;

public final class TelepushFetchService_
    extends TelepushServiceBase
{

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TelepushFetchService_.TelepushFetchBuilder builder(Context context) {
        return new TelepushFetchBuilder(context);
    }

    @Override
    public final void onCreate() {
        credentials = new CredentialsPrefs(this);
        connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        alarmManager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
        telepushClient = MainThreadTelepushFetcher.getInstance(this);
        logger = FileTelepushLogger.getInstance(this);
        // The receiver is created and registered before the fetcher starts;
        // TelepushServiceBase.onDestroy unregisters it.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        String uin = credentials.uin().get();
        String fetchUrl = credentials.fetchUrl().get();
        String hostReplacement = credentials.hostReplacement().get();
        // A missing user agent prefix falls back to BG-UNKNOWN_Android/0.0, the same default that
        // onStartCommand compares against.
        String userAgentPrefix = credentials.userAgentPrefix().getOr("BG-UNKNOWN_Android/0.0");
        telepushClient.start(uin, fetchUrl, hostReplacement, userAgentPrefix, telepushListener);
        Intent intent = super.newActionIntent("ACTION_SEND_STAT");
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so the alarm is set
        // only the first time. Later creations find the existing PendingIntent and add nothing.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getService(this, 0, intent, 0);
            // First fires now, then about every 12 hours (12*60*60*1000 = 43,200,000 ms). RTC does
            // not wake the device, and inexact timing lets the system batch the alarm.
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), 12 * 60 * 60 * 1000, pendingIntent);
        }
        super.onCreate();
    }

    @Override
    public final void stopIfNoCredentials() {
        // The credential check runs 10000 ms later, so credentials stored within those 10 seconds
        // keep the service alive.
        mainHandler.postDelayed(new Runnable() {


            @Override
            public void run() {
                TelepushFetchService_.super.stopIfNoCredentials();
            }

        }, 10000);
    }

    @Override
    public final void scheduleReconnect() {
        // After a network failure, the loop restarts 600000 ms (10 minutes) later.
        mainHandler.postDelayed(new Runnable() {


            @Override
            public void run() {
                TelepushFetchService_.super.scheduleReconnect();
            }

        }, (10 * 60 * 1000));
    }

    public static final class TelepushFetchBuilder
        extends org.androidannotations.api.builder.ServiceIntentBuilder<TelepushFetchService_.TelepushFetchBuilder>
    {


        public TelepushFetchBuilder(Context context) {
            super(context, TelepushFetchService_.class);
        }

    }

}
