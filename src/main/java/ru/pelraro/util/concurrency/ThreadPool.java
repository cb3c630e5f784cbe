/*
 * Creates a two-worker network pool and single-worker pools for database, camera and short tasks,
 * and registers them by name. A ProxyInterceptor installed by bindAndroidAnnotations sends each
 * a_2.b_2 task to the executor registered under its bmV value. It also checks which pool the
 * current thread belongs to, using the thread's TaggedThread tag. Delayed work goes to a separate
 * one-thread scheduler, which keeps pending futures by command so they can be cancelled.
 */
package ru.pelraro.util.concurrency;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.util.ErrorReporter;

import org.androidannotations.api.a_2;
import org.androidannotations.api.b_2;

public class ThreadPool {
    /**
     * Maps names to executors for ProxyInterceptor; registerExecutor adds to it and rejects a name
     * already present, including the four built in here.
     */
    private final Map<String, ExecutorService> supportedBackgroundExecutors = new HashMap<>();
    private final ThreadPoolExecutor networkThreads;
    private final ThreadPoolExecutor databaseTasksThread;
    private final ThreadPoolExecutor cameraTasksThread;
    private final ThreadPoolExecutor shortTaskThread;
    private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;
    /**
     * Keyed by command, so scheduling the same command again replaces the stored future, and
     * cancelScheduledTask then cancels only the newest one.
     */
    private final Map<Runnable, ScheduledFuture<?>> scheduledTasks = new ConcurrentHashMap<>();

    public ThreadPool() {
        // With two workers, network tasks go through LockingBlockingQueue's serial locking; the
        // other pools have one worker each.
        networkThreads = LockingBlockingQueue.executor(ExecutorNames.NETWORK, 2);
        databaseTasksThread = LockingBlockingQueue.executor(ExecutorNames.DAO, 1);
        cameraTasksThread = LockingBlockingQueue.executor(ExecutorNames.CAMERA, 1);
        shortTaskThread = LockingBlockingQueue.executor(ExecutorNames.SHORT_TASK, 1);
        // The scheduler is not in the name map, so work reaches it only through scheduleTask.
        scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        supportedBackgroundExecutors.put(ExecutorNames.DAO, databaseTasksThread);
        supportedBackgroundExecutors.put(ExecutorNames.NETWORK, networkThreads);
        supportedBackgroundExecutors.put(ExecutorNames.CAMERA, cameraTasksThread);
        supportedBackgroundExecutors.put(ExecutorNames.SHORT_TASK, shortTaskThread);
    }

    public ThreadPoolExecutor getNetworkThreads() {
        return networkThreads;
    }

    public ThreadPoolExecutor getShortTaskThread() {
        return shortTaskThread;
    }

    public void bindAndroidAnnotations() {
        a_2.a(new ProxyInterceptor());
    }

    public void scheduleTask(Runnable command, long delay) {
        // Entries of tasks that have run or been cancelled are dropped, so the map holds only
        // pending ones.
        for (Map.Entry<Runnable, ScheduledFuture<?>> entry : scheduledTasks.entrySet()) {
            // Finished or cancelled entries are dropped on each call, so the map does not grow
            // with completed tasks.
            if (entry.getValue().isDone()) {
                scheduledTasks.remove(entry.getKey(), entry.getValue());
            }
        }
        // The delay is in milliseconds.
        scheduledTasks.put(command, scheduledThreadPoolExecutor.schedule(command, delay, TimeUnit.MILLISECONDS));
    }

    public void registerExecutor(String name, ExecutorService executor) {
        if (!supportedBackgroundExecutors.containsKey(name)) {
            supportedBackgroundExecutors.put(name, executor);
        } else {
            throw new IllegalArgumentException("Executor " + name + " already registered");
        }
    }

    public void cancelScheduledTask(Runnable command) {
        ScheduledFuture<?> future = scheduledTasks.remove(command);
        if (future != null) {
            // Passing false lets a command that is already running finish; only a run that has not
            // started is dropped.
            future.cancel(false);
        }
    }

    private class ProxyInterceptor implements b_2 {

        @Override
        public Future<?> intercept(a_2.b_2 task) {
            // A name with no registered executor makes this method return null below.
            final ExecutorService executorService = supportedBackgroundExecutors.get(task.bmV);
            if (executorService != null) {
                executorService.execute(task);
                // The task object itself goes back to the caller as the Future.
                return task;
            }
            return null;
        }

        @Override
        public boolean isReusableExecutor(String name) {
            Thread current = Thread.currentThread();
            // On a pool thread the name must equal the thread's tag, for example "DAO" on DAO-1;
            // on any other thread only an empty name matches.
            return current instanceof LockingBlockingQueue.TaggedThread ?
                    name.equals(((LockingBlockingQueue.TaggedThread) current).getTag())
                    : name.isEmpty();
        }

        @Override
        public void checkExecutor(String... executors) {
            // An empty list accepts any thread.
            if (executors.length == 0) {
                return;
            }
            Thread current = Thread.currentThread();
            if (current instanceof LockingBlockingQueue.TaggedThread) {
                LockingBlockingQueue.TaggedThread taggedThread = (LockingBlockingQueue.TaggedThread) current;
                String tag = taggedThread.getTag();
                for (String executorName : executors) {
                    if (executorName.equals(tag)) {
                        return;
                    }
                }
                // A pool thread whose tag is not in the list fails at once with an exception.
                throw new IllegalStateException("Method invocation is expected from one of executors " +
                        Arrays.toString(executors) + ", but it was called from the " + tag);
            } else {
                // Threads not created by LockingBlockingQueue's factory are only reported here,
                // and the call goes on.
                ErrorReporter.report(new IllegalStateException("Method invocation is expected from one of executors " +
                        Arrays.toString(executors) + ", but it was called from the anonymous thread"));
            }
        }
    }
}
