package org.androidannotations.api;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's background executor: runs the tasks that the generated classes hand it, on the executor
 * they name (through the installed interceptor) or on its own pool, one at a time per serial.
 */
public final class a_2 {

    private static final ScheduledExecutorService DEFAULT_EXECUTOR =
            new ScheduledThreadPoolExecutor(2 * Runtime.getRuntime().availableProcessors());
    private static final List<b_2> TASKS = new ArrayList<>();
    private static final ThreadLocal<String> CURRENT_SERIAL = new ThreadLocal<>();
    private static volatile org.androidannotations.api.b_2 interceptor;

    private a_2() {
    }

    /** Installs the router that hands tasks to the app's named executors. */
    public static void a(org.androidannotations.api.b_2 executorInterceptor) {
        interceptor = executorInterceptor;
    }

    /** Queues the task; its future completes with what the task's callable or future gives. */
    @SuppressWarnings("unchecked")
    public static <T> Future<T> a(b_2 task) {
        synchronized (TASKS) {
            if (task.bmW.length() > 0 || task.serial.length() > 0) {
                TASKS.add(task);
            }
            if (task.serial.length() > 0 && runningSerial(task.serial, task)) {
                task.started = false;
                return (Future<T>) task;
            }
        }
        return (Future<T>) start(task);
    }

    private static Future<?> start(b_2 task) {
        org.androidannotations.api.b_2 router = interceptor;
        if (router != null && task.delay <= 0) {
            Future<?> routed = router.intercept(task);
            if (routed != null) {
                return routed;
            }
        }
        if (task.delay > 0) {
            DEFAULT_EXECUTOR.schedule(task, task.delay, TimeUnit.MILLISECONDS);
        } else {
            DEFAULT_EXECUTOR.execute(task);
        }
        return task;
    }

    private static boolean runningSerial(String serial, b_2 except) {
        for (b_2 other : TASKS) {
            if (other != except && other.started && serial.equals(other.serial)) {
                return true;
            }
        }
        return false;
    }

    private static void finished(b_2 task) {
        b_2 next = null;
        synchronized (TASKS) {
            TASKS.remove(task);
            if (task.serial.length() > 0) {
                for (b_2 other : TASKS) {
                    if (!other.started && task.serial.equals(other.serial)) {
                        next = other;
                        next.started = true;
                        break;
                    }
                }
            }
        }
        if (next != null) {
            start(next);
        }
    }

    /** Cancels the queued and running tasks that carry this id. */
    public static void eB(String id) {
        List<b_2> cancelled = new ArrayList<>();
        synchronized (TASKS) {
            for (b_2 task : TASKS) {
                if (id.equals(task.bmW)) {
                    cancelled.add(task);
                }
            }
        }
        for (b_2 task : cancelled) {
            task.cancel(true);
        }
    }

    /** True on the thread that injects the beans (the UI thread). */
    public static boolean Ay() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean DJ() {
        return Ay();
    }

    /** Throws unless called on the UI thread. */
    public static void Az() {
        if (!Ay()) {
            throw new IllegalStateException("Method invocation is expected from the UI thread");
        }
    }

    /**
     * Whether a task for this serial and executor may run inline: we are already on a thread of that
     * executor, off the UI thread, and (when a serial is named) inside a task of that serial.
     */
    public static boolean ai(String serial, String executorName) {
        if (Ay()) {
            return false;
        }
        org.androidannotations.api.b_2 router = interceptor;
        boolean reusable = router != null ? router.isReusableExecutor(executorName) : executorName.isEmpty();
        return reusable && (serial.isEmpty() || serial.equals(CURRENT_SERIAL.get()));
    }

    /** Throws unless called off the UI thread and, when serials are named, inside a task of one. */
    public static void g(String... serials) {
        if (Ay()) {
            throw new IllegalStateException("Method invocation is expected from a background thread, but it was called from the UI thread");
        }
        if (serials.length == 0) {
            return;
        }
        String current = CURRENT_SERIAL.get();
        for (String serial : serials) {
            if (serial.equals(current)) {
                return;
            }
        }
        throw new IllegalStateException("Method invocation is expected from one of serials " + java.util.Arrays.toString(serials) + ", but it was called from the " + current + " serial");
    }

    /** Lets the interceptor check that the caller runs on one of the named executors. */
    public static void checkExecutor(String... executorNames) {
        org.androidannotations.api.b_2 router = interceptor;
        if (router != null) {
            router.checkExecutor(executorNames);
        }
    }

    /** An already completed future holding the value. */
    public static <T> Future<T> bh(T value) {
        FutureTask<T> done = new FutureTask<>(() -> value);
        done.run();
        return done;
    }

    /** Gives the future a task waits on. */
    public interface c {
        Future AE();
    }

    /**
     * A task: the callable (or the future a supplier gives) to run, its id, delay, serial and executor
     * name. When {@code rethrow} is set, a failure is thrown on to the thread, as the generated void
     * methods expect; otherwise it is kept for get().
     */
    public static class b_2 extends FutureTask<Object> {
        final String bmW;
        final long delay;
        public final String serial;
        public final String bmV;
        final boolean rethrow;
        boolean started;

        public b_2(final Callable<?> callable, String id, long delay, String serial, String executor, boolean rethrow) {
            super((Callable<Object>) callable);
            this.bmW = id == null ? "" : id;
            this.delay = delay;
            this.serial = serial == null ? "" : serial;
            this.bmV = executor == null ? "" : executor;
            this.rethrow = rethrow;
            this.started = true;
        }

        public b_2(final c supplier, String id, long delay, String serial, String executor, boolean rethrow) {
            this(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Future<?> future = supplier.AE();
                    return future == null ? null : future.get();
                }
            }, id, delay, serial, executor, rethrow);
        }

        @Override
        public void run() {
            String previous = CURRENT_SERIAL.get();
            CURRENT_SERIAL.set(serial.isEmpty() ? previous : serial);
            try {
                super.run();
            } finally {
                CURRENT_SERIAL.set(previous);
                finished(this);
            }
            if (rethrow && !isCancelled()) {
                try {
                    get();
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (InterruptedException | CancellationException ignored) {
                    // cancelled or interrupted: nothing to report
                }
            }
        }
    }
}
