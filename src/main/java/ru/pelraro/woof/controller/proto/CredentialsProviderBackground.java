/*
 * Lazily builds one process-wide request sender that plugs the shared profile store, network
 * controller, request-id source and credentials provider into ProtoRequestSender, and runs
 * credentialed sends in the "NETWORK" queue of a_2. getInstance creates the instance under a class
 * lock and calls init_ before leaving it. performRequest then wraps the superclass send, so
 * callers on any thread can hand it a task.
 */
package ru.pelraro.woof.controller.proto;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.a_2.b_2;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.jproto.robusto.RobustoRequest;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.jproto.robusto.credentials.RobustoCredentials;
import ru.pelraro.woof.controller.client.AppClientInfo;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;

/** Инициализация данных для запросов, работающих в фоне. */
public final class CredentialsProviderBackground extends ProtoRequestSender{

    private static CredentialsProviderBackground instance;

    boolean waitingForAfterInject_ = true;

    private Context context_;

    private CredentialsProviderBackground(Context context) {
        super();
        a_2.Az();
        context_ = context;
    }

    public static CredentialsProviderBackground getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        // The view-change notifier is set to null while the instance is built, and the previous
        // one is put back on both return paths, including the early return after the re-check.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (CredentialsProviderBackground.class) {
            // Re-check under the lock, so a thread that passed the unlocked check while another
            // was building gets the same instance.
            if (CredentialsProviderBackground.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return CredentialsProviderBackground.instance;
            }
            // Uses the application context, so the singleton does not keep an Activity or other
            // short-lived Context alive.
            CredentialsProviderBackground instance = new CredentialsProviderBackground(context.getApplicationContext());
            CredentialsProviderBackground.instance = instance;
            instance.init_();
        }
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }

    /**
     * Fills the four fields ProtoRequestSender reads; credentialsProvider is the
     * CredentialsProviderImpl singleton, whose requestCredentials also runs in the "NETWORK"
     * queue.
     */
    private void init_() {

        profileProvider = SingletonProfileStore.createInstance(context_);
        client = WimController.createInstance(context_);
        requestIdProvider = AppClientInfo.getInstance(context_);
        credentialsProvider = CredentialsProviderImpl.getInstance(context_);
    }

    @Override
    public final <Resp extends RobustoResponse, Rq extends RobustoRequest<Resp>>
    void performRequest(final RobustoRequestTask<Resp, Rq> task, final RobustoCredentials credentials) {
        // уже в очереди "NETWORK" — выполняем сразу, иначе ставим в неё
        if (a_2.ai("", "NETWORK")) {
            super.performRequest(task, credentials);
        } else {
            // Otherwise the superclass send is wrapped in a Callable and handed to a_2.a with
            // "NETWORK"; this method returns before anything is sent, and the response reaches the
            // task's listener from that queue.
            a_2.a(new b_2(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    CredentialsProviderBackground.super.performRequest(task, credentials);
                    return null;
                }
            }, "", 0, "", "NETWORK", true));
        }
    }

}
