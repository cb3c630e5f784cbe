/*
 * Builds fixed-size thread pools whose waiting tasks run in order of priority, then creation
 * order. The static factory chooses between two queues. With one worker it uses a plain
 * PriorityBlockingQueue of PrioritisedTask. With more workers it uses this class, which also stops
 * tasks that share a serial string from running at the same time. The overridden newTaskFor and
 * execute wrap every task handed to the pool, so each queued task carries a priority and an index
 * taken from one shared counter. A RunnableWrapper whose serial is busy is parked in a per-serial
 * deque instead of running, and putBack requeues it once the running task with that serial ends.
 */
package ru.pelraro.util.concurrency;

import com.google.common.primitives.Longs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.androidannotations.api.a_2;

public class LockingBlockingQueue extends PriorityBlockingQueue<LockingBlockingQueue.RunnableWrapper> {

    /**
     * Shared by every wrapper type and every queue, so a higher index always means a task wrapped
     * later; this breaks priority ties first-come first-served.
     */
    private static final AtomicLong INDEX = new AtomicLong();

    /**
     * Tasks parked because their serial was busy, kept in arrival order per serial; guarded by
     * lock and emptied by putBack.
     */
    private final Map<String, Deque<RunnableWrapper>> bannedBySerials
            = new HashMap<String, Deque<RunnableWrapper>>();
    /**
     * One lock covers both workingSerials and bannedBySerials, so checking, claiming and parking
     * stay consistent with each other.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Serials whose task is running on some worker right now; a serial appears at most once
     * because lockBySerial adds it only when absent, under the lock.
     */
    private final List<String> workingSerials = new ArrayList<String>();

    /**
     * Core and maximum size are both poolSize, so while core timeout stays off (the
     * ThreadPoolExecutor default) the one-minute keep-alive retires no threads.
     */
    public static ThreadPoolExecutor executor(final String threadGroupName, int poolSize) {
        ThreadFactory threadFactory = new ThreadFactory() {
            AtomicInteger index = new AtomicInteger();

            @Override
            public Thread newThread(final Runnable r) {
                // Threads get names like NETWORK-1 and NETWORK-2, and each is tagged with the bare
                // group name that ThreadPool compares against executor names.
                return new TaggedThread(r, threadGroupName + "-" + index.incrementAndGet(), threadGroupName);
            }
        };
        ThreadPoolExecutor executor;
        // With one worker, tasks already run one at a time, so this branch orders by priority only
        // and keeps no serial bookkeeping.
        if (poolSize == 1) {
            final BlockingQueue<PrioritisedTask> queue = new PriorityBlockingQueue<PrioritisedTask>(11,
                    new Comparator<PrioritisedTask>() {
                        @Override
                        public int compare(PrioritisedTask task, PrioritisedTask prioritisedTask) {
                            return LockingBlockingQueue.compare(task, prioritisedTask);
                        }
                    });
            // The raw cast is needed because the queue holds PrioritisedTask, not Runnable; the
            // overrides below let only PrioritisedTask instances reach it, since anything else
            // would fail the comparator's cast.
            executor = new ThreadPoolExecutor(poolSize, poolSize, 1, TimeUnit.MINUTES, (BlockingQueue) queue, threadFactory) {
                @Override
                protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
                    // submit comes through here, so submitted work takes its priority from Serial
                    // when it implements that interface, and 0 otherwise.
                    return PrioritisedFutureTask.wrap(runnable, value);
                }

                @Override
                protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
                    return PrioritisedFutureTask.wrap(callable);
                }

                @Override
                public void execute(Runnable command) {
                    // Submitted tasks arrive already wrapped as PrioritisedFutureTask and pass
                    // through; plain runnables are wrapped here so they can be compared.
                    if (!(command instanceof PrioritisedTask)) {
                        command = PrioritisedRunnable.wrap(command);
                    }
                    super.execute(command);
                }
            };
        } else {
            // Each executor gets its own queue, so serial state is local to this pool and the
            // wrappers it creates call back into it.
            final LockingBlockingQueue wrappers = new LockingBlockingQueue();
            executor = new ThreadPoolExecutor(poolSize, poolSize, 1, TimeUnit.MINUTES,
                    (BlockingQueue) wrappers, threadFactory) {
                @Override
                protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
                    return wrappers.wrap(runnable, value);
                }

                @Override
                protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
                    return wrappers.wrap(callable);
                }

                @Override
                public void execute(Runnable command) {
                    // The wrap call reads the serial field of a_2.b_2 tasks, so those tasks get
                    // serial locking even though they do not implement Serial.
                    if (!(command instanceof RunnableWrapper)) {
                        command = wrappers.wrap(command);
                    }
                    super.execute(command);
                }
            };
        }
        return executor;
    }

    private static int compare(final PrioritisedTask task, final PrioritisedTask prioritisedTask) {
        final int p1 = task.priority();
        final int p2 = prioritisedTask.priority();
        // The lower priority value sorts first and is taken first: priority 0 runs before 5, and
        // two priority-0 tasks with index 3 and 7 run in that order.
        return (p1 < p2 ? -1 : (p1 > p2 ? 1 : Longs.compare(task.index(), prioritisedTask.index())));
    }

    public LockingBlockingQueue() {
        // 11 is only the initial heap capacity; the queue grows without bound, so the executor
        // never finds it full.
        super(11, new Comparator<RunnableWrapper>() {
            @Override
            public int compare(final RunnableWrapper r1, final RunnableWrapper r2) {
                return LockingBlockingQueue.compare(r1, r2);
            }
        }
        );
    }

    // Returns true when another task with the same serial is running; the task is then parked until putBack.
    private boolean lockBySerial(final RunnableWrapper rw) {
        boolean lockBySerial = false;
        String serial = rw.serial;
        // A task without a serial never takes part in locking and always runs.
        if (serial != null) {
            lock.lock();
            try {
                // The check and the claim happen under one lock, so two workers cannot both see
                // the serial as free and run at once.
                if (workingSerials.contains(serial)) {
                    lockBySerial = true;
                    Deque<RunnableWrapper> banWrappers = bannedBySerials.get(serial);
                    if (banWrappers == null) {
                        banWrappers = new ArrayDeque<RunnableWrapper>();
                        bannedBySerials.put(serial, banWrappers);
                    }
                    // The parked task does not run now; run() returns, this worker moves on, and
                    // the task's future stays incomplete until the task is requeued and run.
                    banWrappers.addLast(rw);
                } else {
                    workingSerials.add(serial);
                }
            } finally {
                lock.unlock();
            }
        }
        return lockBySerial;
    }

    // Releases the serial and requeues the tasks that were parked on it.
    void putBack(String serial) {
        if (serial != null) {
            lock.lock();
            try {
                // Tasks are requeued only if the serial was marked as working; otherwise nothing
                // moves.
                if (workingSerials.remove(serial)) {
                    Deque<RunnableWrapper> banWrappers;
                    banWrappers = bannedBySerials.get(serial);
                    if (banWrappers != null) {
                        // All parked tasks go back into the heap and compete by priority; the
                        // first one a worker runs claims the serial again, and the others are
                        // parked again.
                        addAll(banWrappers);
                        // The deque is cleared rather than removed, so it stays in the map to be
                        // reused for this serial.
                        banWrappers.clear();
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public boolean remove(Object r) {
        // ThreadPoolExecutor.remove lands here; a parked task sits in bannedBySerials rather than
        // in the heap, so that deque is searched first.
        if (!(r instanceof RunnableWrapper)) {
            return super.remove(r);
        }
        String serial = ((RunnableWrapper) r).serial;
        lock.lock();
        try {
            // lockBySerial never stores a null serial, so a task without one finds no deque and
            // falls through to the heap.
            Deque<RunnableWrapper> runnables = bannedBySerials.get(serial);
            if (runnables != null) {
                if (runnables.remove(r)) {
                    return true;
                }
            }
            return super.remove(r);
        } finally {
            lock.unlock();
        }
    }

    private Runnable wrap(Runnable runnable) {
        if (!(runnable instanceof RunnableWrapper)) {
            // a_2.b_2 tasks supply only a serial field, so they are wrapped with priority 0 and no
            // result value.
            if (runnable instanceof a_2.b_2) {
                runnable = new RunnableWrapper(runnable, null, 0, ((a_2.b_2) runnable).serial);
            } else {
                // Other runnables go through the Serial check in wrap(Runnable, Object), with a
                // null result.
                runnable = wrap(runnable, null);
            }
        }
        return runnable;
    }

    private RunnableFuture wrap(Callable callable) {
        RunnableFuture future;
        // Serial callables supply both priority and serial; anything else gets priority 0 and no
        // serial, so it is never held back.
        if (callable instanceof Serial) {
            Serial sr = (Serial) callable;
            future = new RunnableWrapper(callable, sr.priority(), sr.serial());
        } else {
            future = new RunnableWrapper(callable, 0, null);
        }
        return future;
    }

    private RunnableFuture wrap(Runnable runnable, Object value) {
        RunnableFuture future;
        if (runnable instanceof Serial) {
            Serial sr = (Serial) runnable;
            future = new RunnableWrapper(runnable, value, sr.priority(), sr.serial());
        } else {
            future = new RunnableWrapper(runnable, value, 0, null);
        }
        return future;
    }

    /**
     * Task type for the single-worker pool: it is ordered like the others but carries no serial.
     */
    static class PrioritisedFutureTask<V> extends FutureTask<V> implements PrioritisedTask {

        final int priority;
        final long index;

        public PrioritisedFutureTask(Callable<V> callable, int priority) {
            super(callable);
            this.priority = priority;
            // The index is drawn when the task is wrapped, so tasks of equal priority run in
            // submission order.
            this.index = INDEX.incrementAndGet();
        }

        public PrioritisedFutureTask(Runnable runnable, V value, int priority) {
            super(runnable, value);
            this.priority = priority;
            this.index = INDEX.incrementAndGet();
        }

        public static <V> PrioritisedFutureTask<V> wrap(Runnable runnable, V v) {
            return runnable instanceof Serial ?
                    new PrioritisedFutureTask<V>(runnable, v,
                            ((Serial) runnable).priority())
                    : new PrioritisedFutureTask<V>(runnable, v, 0);
        }

        public static <V> PrioritisedFutureTask<V> wrap(Callable<V> callable) {
            return callable instanceof Serial ?
                    new PrioritisedFutureTask<V>(callable,
                            ((Serial) callable).priority())
                    : new PrioritisedFutureTask<V>(callable, 0);
        }

        @Override
        public int priority() {
            return priority;
        }

        @Override
        public long index() {
            return index;
        }
    }

    /**
     * Wraps plain runnables passed straight to execute in the single-worker pool, because that
     * queue can compare only PrioritisedTask.
     */
    static class PrioritisedRunnable implements Runnable, PrioritisedTask {
        final Runnable runnable;
        final int priority;
        final long index;

        private PrioritisedRunnable(Runnable runnable, int priority) {
            this.runnable = runnable;
            this.priority = priority;
            this.index = INDEX.incrementAndGet();
        }

        @Override
        public void run() {
            runnable.run();
        }

        public static PrioritisedRunnable wrap(Runnable r) {
            // A runnable that is already wrapped is returned as it is, so it keeps its first index
            // and its place among tasks of equal priority.
            return r instanceof PrioritisedRunnable ?
                    (PrioritisedRunnable) r
                    : r instanceof Serial ?
                    new PrioritisedRunnable(r, ((Serial) r).priority())
                    : new PrioritisedRunnable(r, 0);
        }

        @Override
        public int priority() {
            return priority;
        }

        @Override
        public long index() {
            return index;
        }
    }

    /**
     * Inner class, so run() uses the lock and maps of the queue instance that created it.
     */
    class RunnableWrapper extends FutureTask<Object> implements PrioritisedTask, Serial {
        final int priority;
        final String serial;
        final long index;

        public RunnableWrapper(Callable<Object> callable, int priority, String serial) {
            super(callable);
            this.priority = priority;
            this.serial = serial;
            this.index = INDEX.incrementAndGet();
        }

        public RunnableWrapper(Runnable r, Object value, int priority, String serial) {
            super(r, value);
            this.priority = priority;
            this.serial = serial;
            index = INDEX.incrementAndGet();
        }

        @Override
        public void run() {
            // When the serial is busy this returns without running; super.run() happens later,
            // after putBack requeues the task and a worker takes it again.
            if (!lockBySerial(this)) {
                try {
                    super.run();
                } finally {
                    // Placed in finally so the serial is released however the task ends; tasks
                    // parked on it are requeued only through this call.
                    putBack(this.serial);
                }
            }
        }

        @Override
        public int priority() {
            return priority;
        }

        @Override
        public long index() {
            return index;
        }

        @Override
        public String serial() {
            return serial;
        }
    }

    /**
     * Every element of both queues implements this; the comparator reads only these two values.
     */
    public interface PrioritisedTask extends Runnable {

        int priority();

        long index();
    }

    /**
     * Runnables and callables implement this to choose a priority and a serial; only the
     * multi-worker pool acts on the serial.
     */
    public interface Serial {
        int priority();

        String serial();
    }

    /**
     * The tag is the group name given to executor; ThreadPool reads it to tell which pool the
     * current thread belongs to.
     */
    public static class TaggedThread extends Thread {
        private final String tag;

        public TaggedThread(Runnable runnable, String name, String tag) {
            super(runnable, name);
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }
}
