/*
 * Delays and debounces network tasks by key, then runs them on the thread pool's network executor
 * or holds them until connectivity returns. startTask records the latest task for each key and
 * schedules one timer per key on a single scheduler thread. When the timer fires, runOrQueue
 * either executes the task or queues its key, and flushQueuedTasks releases the queue when the
 * monitor reports a switch to connected. Keys are held weakly, so a task whose key object is
 * collected is dropped.
 */
package ru.pelraro.woof.controller.network;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.woof.util.Logger;

public class NetworkTaskManager {

    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);

    /**
     * Weak keys: once a key object is garbage-collected, its pending task and future disappear
     * from these maps.
     */
    private Map<Object, Runnable> pendingTasks = new WeakHashMap<Object, Runnable>();

    private Map<Object, ScheduledFuture<?>> scheduledFutures = new WeakHashMap<Object, ScheduledFuture<?>>();

    private Set<WeakTaskKey> queuedTasks = new HashSet<WeakTaskKey>();

    /**
     * In this class only flushQueuedTasks sets it; it starts false, so tasks reaching runOrQueue
     * are queued until a flush sees the monitor connected.
     */
    public boolean networkAvailable;

    public ThreadPool threadPool;
    public EventSource monitor;

    public final synchronized void startTask(final Object key, Runnable task, long delay) {
        Logger.logMisc("NetworkTaskManager.start({})", task);

        final WeakTaskKey taskKey = new WeakTaskKey(key);

        // A later call with the same key replaces the task but keeps the first timer. For example,
        // startTask(k, A, 500) at t=0 and startTask(k, B, 500) at t=200 run only B, at about
        // t=500.
        pendingTasks.put(key, task);
        if (!scheduledFutures.containsKey(key)) {
            ScheduledFuture<?> future = scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    runOrQueue(taskKey);
                }
            }, delay, TimeUnit.MILLISECONDS);
            scheduledFutures.put(key, future);
        }
    }

    final synchronized void runOrQueue(WeakTaskKey key) {
        final Object target = key.get();
        if (target == null) {
            return;
        }

        // Clearing the future lets the next startTask for this key schedule a fresh timer.
        scheduledFutures.remove(target);

        if (networkAvailable) {
            Logger.logMisc("Network is available, enqueue the network task into the 'NetworkThreads' executor.");

            Runnable task = pendingTasks.remove(target);
            if (task == null) {
                Logger.logMisc("Network task is null");
                ErrorReporter.report(new IllegalStateException("Value for key " + target
                        + " class " + target.getClass() + " can't be found in tasks"));
                return;
            }
            threadPool.getNetworkThreads().execute(task);
        } else {
            Logger.logMisc("Network is not available, add network task to the queue.");
            queuedTasks.add(key);
        }
    }

    public final synchronized void flushQueuedTasks() {
        boolean lastAvailable = networkAvailable;
        networkAvailable = monitor.isConnected();
        // Tasks are released only on a transition from disconnected to connected; staying
        // connected or losing the connection leaves the queue as it is.
        if (!networkAvailable || lastAvailable) {
            return;
        }

        for (WeakTaskKey taskKey : queuedTasks) {
            final Object target = taskKey.get();
            if (target == null) {
                continue;
            }

            scheduledFutures.remove(target);

            Runnable task = pendingTasks.remove(target);
            if (task == null) {
                Logger.logMisc("Network task is null");
                ErrorReporter.report(new IllegalStateException("Value for key " + target
                        + " class " + target.getClass() + " can't be found in tasks"));
                return;
            }
            threadPool.getNetworkThreads().execute(task);
        }
        queuedTasks.clear();
    }

    private static final class WeakTaskKey extends WeakReference<Object> {

        public WeakTaskKey(Object referent) {
            super(referent);
        }

        /**
         * Hash and equality follow the referent, so two keys wrapping equal objects count as one
         * entry in queuedTasks.
         */
        @Override
        public final int hashCode() {
            Object referent = get();
            return referent == null ? 0 : referent.hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() == obj.getClass()) {
                WeakTaskKey other = (WeakTaskKey) obj;
                Object referent = get();
                Object otherReferent = other.get();
                if (referent == null) {
                    if (otherReferent != null) {
                        return false;
                    }
                } else if (!referent.equals(otherReferent)) {
                    return false;
                }
                return true;
            }
            return false;
        }
    }
}
