package ru.pelraro.woof.controller.proto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Retries (read state, history, sync queues) belong to a connection generation; one from
 * an older generation or while offline never runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkMonitorTest {
    private final NetworkMonitor monitor = new NetworkMonitor();
    private final AtomicInteger runs = new AtomicInteger();
    private final Runnable retry = runs::incrementAndGet;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        monitor.connectivityManager = connectivity;
    }

    private void setConnected(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), info);
    }

    @Test
    public void retryRunsOnlyForTheCurrentGenerationWhileConnected() {
        setConnected(true);
        int generation = monitor.generation.get();
        monitor.runIfStillCurrent(generation, retry);
        assertEquals(1, runs.get());

        monitor.generation.incrementAndGet();
        monitor.runIfStillCurrent(generation, retry);
        assertEquals("a retry of an older connection is dropped", 1, runs.get());

        // A newer connection already exists: the waiting work goes at once.
        monitor.runWhenConnected(generation, retry);
        assertEquals(2, runs.get());
    }

    @Test
    public void nothingRunsOffline() {
        setConnected(false);
        monitor.runWhenConnected(monitor.generation.get() - 1, retry);
        monitor.runIfStillCurrent(monitor.generation.get(), retry);
        assertEquals(0, runs.get());
    }
}
