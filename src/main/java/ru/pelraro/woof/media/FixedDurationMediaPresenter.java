/*
 * Gives the inherited countdown a fixed length of three seconds (3000 ms) for every run.
 */
package ru.pelraro.woof.media;

import java.util.concurrent.TimeUnit;

public class FixedDurationMediaPresenter extends CountdownMediaPresenter {

    @Override
    protected final long getDuration() {
        return TimeUnit.SECONDS.toMillis(3);
    }

}
