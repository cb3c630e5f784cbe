/*
 * Supplies the WIM protocol layer with what it asks of its context: a shared request builder,
 * response parser, serializer and dispatcher, an HTTP client, device and session strings, a logger
 * and two single-thread executors. The package-private fields context, transportConfig,
 * contactStore, deviceInfo and appState stay null here until WimContextService.getInstance fills
 * them. Getters that read those fields throw NullPointerException before then. getIoExecutor hands
 * out the Wim-Out executor and getCallbackExecutor the Wim-In one, each running one
 * background-priority thread.
 */
package ru.pelraro.woof.controller.proto;

import android.content.Context;
import android.os.Process;
import android.util.Base64;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import life.o.R;

import ru.pelraro.jproto.dispatch.Dispatcher;
import ru.pelraro.jproto.dispatch.Logger;
import ru.pelraro.jproto.http.ReflectiveSerializer;
import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.Stats;
import ru.pelraro.jproto.wim.WimContext;
import ru.pelraro.jproto.wim.parser.RequestBuilder;
import ru.pelraro.jproto.wim.parser.ResponseParser;
import ru.pelraro.woof.AppState;
import ru.pelraro.woof.DeviceInfo;
import ru.pelraro.woof.controller.network.EventSource;
import ru.pelraro.woof.controller.network.HttpClientProvider;

public class WimContextImpl implements WimContext {

    /**
     * Shared by both thread factories, so numbers never repeat across the two names; if the out
     * thread starts first it is Wim-Out-1 and the in thread Wim-In-2.
     */
    private static final AtomicInteger threadIndex = new AtomicInteger(1);
    /**
     * Seeded with the wall-clock time at class load; getHostTime counts up from it, so values stay
     * unique and increasing within the process but drift from real time.
     */
    private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

    Context context;

    HttpClientProvider transportConfig;

    EventSource contactStore;

    DeviceInfo deviceInfo;

    private Capabilities capabilities;

    AppState appState;

    /**
     * RequestBuilder receives this context during field initialisation, before WimContextService
     * has set the injected fields.
     */
    private RequestBuilder requestBuilder = new RequestBuilder(this);
    private ResponseParser responseParser = new ResponseParser();
    private ReflectiveSerializer serializer = new ReflectiveSerializer();
    private Dispatcher dispatcher = new Dispatcher();

    private final ExecutorService outgoingExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable runnable) {
            Runnable wrapper = new Runnable() {
                @Override
                public void run() {
                    // Priority is set inside the new thread itself, because
                    // Process.setThreadPriority with one argument applies to the calling thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }
            };

            SecurityManager securityManager = System.getSecurityManager();
            // Takes the security manager's thread group when one is installed, otherwise the group
            // of whichever thread first submits work and so triggers thread creation.
            ThreadGroup group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            final String name = "Wim-Out-" + threadIndex.getAndIncrement();
            return new Thread(group, wrapper, name);
        }
    });
    private final ExecutorService incomingExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable runnable) {
            Runnable wrapper = new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }
            };

            SecurityManager securityManager = System.getSecurityManager();
            ThreadGroup group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            final String name = "Wim-In-" + threadIndex.getAndIncrement();
            return new Thread(group, wrapper, name);
        }
    });

    @Override
    public RequestBuilder getRequestBuilder() {
        return requestBuilder;
    }

    @Override
    public ResponseParser getResponseParser() {
        return responseParser;
    }

    @Override
    public Capabilities getCapabilities() {
        if (capabilities == null) {
            capabilities = Capabilities.createDefault();
        }
        return capabilities;
    }

    @Override
    public String getClientName() {
        return context.getString(R.string.wim_dev_id);
    }

    @Override
    public ReflectiveSerializer getSerializer() {
        return serializer;
    }

    @Override
    public okhttp3.OkHttpClient getHttpClient() {
        return transportConfig.client;
    }

    @Override
    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public ExecutorService getCallbackExecutor() {
        return incomingExecutor;
    }

    @Override
    public ExecutorService getIoExecutor() {
        return outgoingExecutor;
    }

    @Override
    public String toHexString(byte[] msg) {
        // NO_WRAP keeps the Base64 output on one line with no trailing newline.
        return Base64.encodeToString(msg, Base64.NO_WRAP);
    }

    @Override
    public Logger getLogger() {
        return ru.pelraro.woof.util.Logger.getWimLogger();
    }

    @Override
    public String getSessionId() {
        return context.getString(R.string.android_extra_pns);
    }

    @Override
    public String getDeviceId() {
        return deviceInfo.getDeviceId();
    }

    @Override
    public void onError(Throwable error) {
        // Any reported error is rethrown unchecked on the reporting thread, ending its current
        // task unless something above catches it.
        throw new IllegalStateException(error);
    }

    @Override
    public long getHostTime() {
        // Example: a class loaded at 1000 ms gives 1001 on the first call and 1002 on the next,
        // however quickly they come.
        return sequence.incrementAndGet();
    }

    @Override
    public boolean isDevMode() {
        // Dev mode is on exactly while appState reports the app in the foreground.
        return appState.foreground;
    }

    private final Stats stats = new Stats() {};

    @Override
    public Stats getStats() {
        return stats;
    }

}
