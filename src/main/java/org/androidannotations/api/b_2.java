package org.androidannotations.api;

import java.util.concurrent.Future;

/** Routes background tasks to the app's named executors (installed with a_2.a(b_2)). */
public interface b_2 {
    /** Runs the task on the executor it names and returns its future, or null when none is known. */
    Future<?> intercept(a_2.b_2 task);

    /** Whether the current thread belongs to the named executor, so a task for it may run inline. */
    boolean isReusableExecutor(String name);

    /** Checks that the current thread belongs to one of the named executors. */
    void checkExecutor(String... executors);
}
