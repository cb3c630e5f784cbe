/*
 * Short-lived started service that takes events forwarded from the push fetch service and hands
 * their JSON to the protocol client. It stops itself a few seconds after the last accepted event.
 * ProtoClient and ProfileStore are assigned by the TelepushService_ subclass before onCreate, and
 * onStartCommand relies on both.
 */
package life.o;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.proto.EventsPayloadDispatchTask;

public class DialogStateService
    extends Service
{

    ProtoClient serverApi;
    ProfileStore profileManager;
    /**
     * Posted through scheduleStop; each reschedule replaces the pending instance.
     */
    private final Runnable stopRunnable = new Runnable() {


        @Override
        public void run() {
            stopSelf();
        }

    }
;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("ACTION_DLG_STATE".equals(intent.getAction())) {
            String json = intent.getStringExtra("PARAM_JSON");
            String profile = intent.getStringExtra("PARAM_PROFILE");
            Profile accountProfile = profileManager.getProfile();
            // Events for a profile other than the signed-in login, or arriving while no profile is
            // loaded, are dropped and do not schedule a stop.
            if ((accountProfile!= null)&&accountProfile.credentials.getLogin().equals(profile)) {
                // The payload is processed on the client's callback executor, not on the main
                // thread that runs onStartCommand.
                serverApi.wimContext.getCallbackExecutor().execute(new EventsPayloadDispatchTask(serverApi, json));
                scheduleStop();
            }
        } else {
            if ("ACTION_SEND_STAT".equals(intent.getAction())) {
                scheduleStop();
            }
        }
        // START_REDELIVER_INTENT makes the system redeliver the last intent if the process is
        // killed before the service stops.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Cancels any stop already pending and posts a new one 5000 ms out, so the service stops 5
     * seconds after the latest accepted event. For example, events at 0 s and 3 s stop it at 8 s.
     */
    private void scheduleStop() {
        ReleaseUtils.removeCallbacks(stopRunnable);
        ReleaseUtils.postDelayed(stopRunnable, 5000);
    }

}
