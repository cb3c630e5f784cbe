/*
 * Future wrapper whose cancel first raises a shared flag and then cancels the wrapped task. A
 * runnable that checks the flag after its blocking request therefore ignores a reply that arrives
 * late, even when the task was not interrupted.
 */
package ru.pelraro.jproto.wim;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class CancelFlagFutureWrapper extends WimNetwork.FutureWrapper {
    final WimNetwork network;
    final AtomicBoolean cancelled;
    final Future future;

    public CancelFlagFutureWrapper(WimNetwork network, Future future,
                                   AtomicBoolean cancelled,
                                   Future f) {
        super(future);
        this.network = network;
        this.cancelled = cancelled;
        this.future = f;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set first, so it takes effect even when the task is already running or has
        // finished and cancel returns false.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }
}
