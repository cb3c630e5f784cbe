/*
 * Runs a task and hands its outcome to the task's own onResult before returning: the value on
 * success, or null when call throws, after which that exception is rethrown. A null result
 * therefore looks the same to onResult as a failure.
 */
package ru.pelraro.jproto.http;

import java.util.concurrent.Callable;

public final class TimedCall {
    public static abstract class Task<T> implements Callable<T> {
        public abstract void onResult(T result);
    }

    public static <T> T execute(Task<T> task) throws Exception {
        long t = System.nanoTime();
        T value;
        try {
            value = task.call();
        } catch (Throwable e) {
            t = System.nanoTime() - t;
            task.onResult(null);

            throw e;
        }
        t = System.nanoTime() - t;
        task.onResult(value);

        return value;
    }
}
