/*
 * Turns WimContextImpl into a process-wide singleton. getInstance builds it once with the
 * application context and fills the package-private collaborators. afterInject_ then finishes each
 * collaborator's setup once, and callers need both steps before using the getters.
 */
package ru.pelraro.woof.controller.proto;

import android.content.Context;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.AppStateImpl;
import ru.pelraro.woof.DeviceInfoImpl;
import ru.pelraro.woof.controller.network.DownloadQueue;
import ru.pelraro.woof.controller.network.MaskStatsTracker;

public final class WimContextService extends WimContextImpl {

    private Context context_;
    private static WimContextService instance;

    private WimContextService(Context context) {
        a_2.Az();
        this.context_ = context;
    }

    public static WimContextService getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            OnViewChangedNotifier scope = OnViewChangedNotifier.replaceNotifier(null);
            // Checked again under the lock because another thread may have built the instance
            // between the first check and entering the block.
            synchronized (WimContextService.class) {
                if (WimContextService.instance != null) {
                    OnViewChangedNotifier.replaceNotifier(scope);
                    return WimContextService.instance;
                }
                WimContextService instance1 = new WimContextService(context.getApplicationContext());
                instance = instance1;
                instance1.transportConfig = MaskStatsTracker.getInstance(instance1.context_);
                instance1.deviceInfo = DeviceInfoImpl.getInstance(instance1.context_);
                instance1.appState = AppStateImpl.getInstance(instance1.context_);
                instance1.contactStore = DownloadQueue.getInstance(instance1.context_);
                // context is taken from context_, so both hold the application context that
                // getClientName and getSessionId read resources through.
                instance1.context = instance1.context_;
            }
            OnViewChangedNotifier.replaceNotifier(scope);
            return instance;
        }
    }

    private boolean waitingForAfterInject_ = true;

    public void afterInject_()
    {
        if (waitingForAfterInject_)
        {
            // Cleared first so a second call returns without repeating setup.
            waitingForAfterInject_ = false;
            ((MaskStatsTracker)transportConfig).afterInject_();
            ((DeviceInfoImpl)deviceInfo).afterInject_();
            ((AppStateImpl)appState).afterInject_();
            ((DownloadQueue)contactStore).afterInject_();
        }
    }

}
